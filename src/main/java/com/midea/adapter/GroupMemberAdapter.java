package com.midea.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.UserIdentifierInfo;
import com.drarezo.muc.api.MucSdk;
import com.midea.commonui.util.StringUtil;
import com.midea.glide.GlideUtil;
import com.midea.model.GroupMemberSortModel;
import com.midea.smart.community.R;
import com.midea.utils.AppUtil;

import im.group.api.GroupApplyApi;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The rows of a group's members under sticky A-Z headers. The edit mode decides what a row does:
 * in MEMBER_AT the screen toggles the row itself (its picks are the screen's selects); in
 * MEMBER_DEL, MANAGER_SET and MANAGER_SET2 the adapter keeps the picks (selected infos); in the
 * other modes a tap goes to the screen.
 */
public class GroupMemberAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    public enum EditMode {
        NORMAL, MEMBER_AT, MEMBER_DEL, MANAGER_SET, MANAGER_SET2, TRANSFER
    }

    public interface OnMemberClickListener {
        void onMemberClick(View view, int position, GroupMemberSortModel sortModel);
    }

    public interface OnSelectChangedListener {
        void onSelectChanged(List<UserIdentifierInfo> select);
    }

    private final Context context;
    private List<GroupMemberSortModel> sortModels = new ArrayList<>();
    private final List<UserIdentifierInfo> selectedInfos = new ArrayList<>();
    private final List<Holder> holders = new ArrayList<>();
    private List<UserIdentifierInfo> selects = new ArrayList<>();
    private EditMode editMode = EditMode.NORMAL;
    private OnMemberClickListener onMemberClickListener;
    private OnSelectChangedListener onSelectChangedListener;

    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    /** The screen's @ picks, shown checked in MEMBER_AT. */
    public void setSelects(List<UserIdentifierInfo> selects) {
        this.selects = selects;
    }

    /** The picks of the delete and manager modes; the list itself, so clearing it drops them. */
    public List<UserIdentifierInfo> getSelectedInfos() {
        return selectedInfos;
    }

    /** The rows shown; the list itself, so removing from it removes rows. */
    public List<GroupMemberSortModel> getSortModels() {
        return sortModels;
    }

    /**
     * Shows these rows, holding the list itself (the member cache of the screen's bean when all
     * are shown), so a row removed through getSortModels() is gone from it too; null shows none.
     */
    public void setSortModels(Collection<GroupMemberSortModel> models) {
        sortModels = models != null ? (List<GroupMemberSortModel>) models : new ArrayList<>();
    }

    public void updateSortModels(List<GroupMemberSortModel> models) {
        setSortModels(models);
    }

    /** The members of the rows shown. */
    public List<Member> getMembers() {
        List<Member> members = new ArrayList<>(sortModels.size());
        for (GroupMemberSortModel sortModel : sortModels) {
            members.add(sortModel.getMember());
        }
        return members;
    }

    /** The first row under the letter, or -1 when none is. */
    public int getPositionForLetter(String letter) {
        for (int i = 0; i < sortModels.size(); i++) {
            if (StringUtil.getLetter(sortModels.get(i).getSortModel().getLetters()).equals(letter)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnMemberClickListener(OnMemberClickListener onMemberClickListener) {
        this.onMemberClickListener = onMemberClickListener;
    }

    public void setOnSelectChangedListener(OnSelectChangedListener onSelectChangedListener) {
        this.onSelectChangedListener = onSelectChangedListener;
    }

    /** Positions of the rows swiped open. */
    public List<Integer> getOpenItems() {
        List<Integer> items = new ArrayList<>();
        for (Holder holder : holders) {
            if (holder.swipeLayout.isOpen()) {
                items.add(holder.position);
            }
        }
        return items;
    }

    public List<SwipeLayout> getOpenLayouts() {
        List<SwipeLayout> layouts = new ArrayList<>();
        for (Holder holder : holders) {
            if (holder.swipeLayout.isOpen()) {
                layouts.add(holder.swipeLayout);
            }
        }
        return layouts;
    }

    /** Makes the picked members managers of the group; emits only when the server agrees. */
    public Observable<Boolean> saveManagers(String sid) {
        String[] uids = UserIdentifierInfo.list2Uids(new ArrayList<>(selectedInfos));
        return Observable.fromCallable(() -> GroupApplyApi.getInstance().addManagers(sid, MucSdk.uid(), uids))
                .subscribeOn(AppUtil.appPool())
                .filter(saved -> saved);
    }

    @Override
    public int getCount() {
        return sortModels.size();
    }

    @Override
    public GroupMemberSortModel getItem(int position) {
        return sortModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(holder);
            holders.add(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.position = position;
        GroupMemberSortModel sortModel = sortModels.get(position);
        Member member = sortModel.getMember();
        UserIdentifierInfo identifier = member.getIdentifier();
        GlideUtil.createContactHead(holder.head, member.getAccount());
        holder.name.setText(sortModel.getSortModel().getName());
        holder.role.setVisibility(member.isGroupMember() ? View.GONE : View.VISIBLE);
        holder.role.setText(member.isOwner() ? R.string.p_session_group_owner : R.string.p_session_group_manager);
        switch (editMode) {
            case MEMBER_AT:
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(selects != null && selects.contains(identifier));
                break;
            case MEMBER_DEL:
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setEnabled(canSelect(member));
                holder.checkBox.setChecked(selectedInfos.contains(identifier));
                break;
            case MANAGER_SET:
            case MANAGER_SET2:
                // the owner and the managers are shown checked; the others are picked to join them
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setEnabled(canSelect(member));
                holder.checkBox.setChecked(!member.isGroupMember() || selectedInfos.contains(identifier));
                break;
            default:
                holder.checkBox.setVisibility(View.GONE);
                break;
        }
        holder.swipeLayout.setOnClickListener(v -> {
            switch (editMode) {
                case MEMBER_DEL:
                case MANAGER_SET:
                case MANAGER_SET2:
                    if (canSelect(member)) {
                        toggle(identifier);
                    }
                    break;
                default:
                    if (onMemberClickListener != null) {
                        onMemberClickListener.onMemberClick(v, position, sortModel);
                    }
                    break;
            }
        });
        return convertView;
    }

    /**
     * Who may be picked: to be deleted, anyone but me and the owner, and managers only by the
     * owner; to become a manager, plain members.
     */
    private boolean canSelect(Member member) {
        if (editMode != EditMode.MEMBER_DEL) {
            return member.isGroupMember();
        }
        return !isMe(member) && !member.isOwner() && (member.isGroupMember() || iAmOwner());
    }

    private boolean iAmOwner() {
        for (GroupMemberSortModel sortModel : sortModels) {
            if (isMe(sortModel.getMember())) {
                return sortModel.getMember().isOwner();
            }
        }
        return false;
    }

    private static boolean isMe(Member member) {
        return TextUtils.equals(member.getAccount(), MIMClient.getUsername());
    }

    private void toggle(UserIdentifierInfo identifier) {
        if (!selectedInfos.remove(identifier)) {
            selectedInfos.add(identifier);
        }
        notifyDataSetChanged();
        if (onSelectChangedListener != null) {
            onSelectChangedListener.onSelectChanged(selectedInfos);
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_member_header, parent, false);
        }
        ((TextView) convertView).setText(StringUtil.getLetter(sortModels.get(position).getSortModel().getLetters()));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return StringUtil.getLetter(sortModels.get(position).getSortModel().getLetters()).charAt(0);
    }

    private static class Holder {
        final SwipeLayout swipeLayout;
        final ImageView head;
        final TextView name;
        final TextView role;
        final CheckBox checkBox;
        int position;

        Holder(View view) {
            swipeLayout = (SwipeLayout) view;
            head = view.findViewById(R.id.head);
            name = view.findViewById(R.id.name);
            role = view.findViewById(R.id.role);
            checkBox = view.findViewById(R.id.checkbox);
        }
    }
}
