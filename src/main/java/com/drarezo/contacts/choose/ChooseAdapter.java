/*
 * The rows are bound from the users list that the activity sets, and pick state is never kept
 * here. Each bind and each tap looks the user up in the view model's selected items by account and
 * appkey. toggle edits that list, redraws every row, then runs the activity's Runnable so the
 * confirm count follows.
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.midea.glide.GlideUtil;
import com.midea.model.OrganizationUser;
import com.midea.smart.community.R;
import com.midea.utils.OrgUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The directory's users: head, name and a check box that shows whether the user is picked. A tap
 * picks or unpicks the user in the chooser's view model; a pick the opener gave (canDelete false)
 * stays, and in single mode a new pick replaces the other.
 */
public class ChooseAdapter extends RecyclerView.Adapter<ChooseAdapter.ViewHolder> {
    private final Context context;
    private final SelectedViewModel selected;
    private final boolean single;
    private final Runnable onPicksChanged;
    /**
     * The list is empty until setUsers. setUsers keeps the caller's list, and the caller notifies
     * the adapter afterwards.
     */
    private List<OrganizationUser> users = new ArrayList<>();

    public ChooseAdapter(Context context, SelectedViewModel selected, boolean single, Runnable onPicksChanged) {
        this.context = context;
        this.selected = selected;
        this.single = single;
        this.onPicksChanged = onPicksChanged;
    }

    public void setUsers(List<OrganizationUser> users) {
        this.users = users;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_member, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrganizationUser user = users.get(position);
        SelectedItem pick = find(user);
        GlideUtil.createContactHead(holder.head, user.getUid());
        holder.name.setText(OrgUtils.getShowName(context, user.getCn(), user.getEn()));
        holder.role.setVisibility(View.GONE);
        // A row is checked when the user is picked and disabled only for an opener preset, whose
        // isCanDelete is false.
        holder.checkBox.setChecked(pick != null);
        holder.checkBox.setEnabled(pick == null || pick.isCanDelete());
        // A tap anywhere on the row toggles, not only a tap on the box.
        holder.itemView.setOnClickListener(v -> toggle(user));
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * A linear scan over the picks that matches both uid and appkey with the null-tolerant
     * TextUtils.equals. The first match wins.
     */
    private SelectedItem find(OrganizationUser user) {
        for (SelectedItem item : selected.getSelectedItems()) {
            if (item instanceof UserSelectedItem && TextUtils.equals(((UserSelectedItem) item).getAccount(), user.getUid())
                    && TextUtils.equals(((UserSelectedItem) item).getAppkey(), user.getAppkey())) {
                return item;
            }
        }
        return null;
    }

    private void toggle(OrganizationUser user) {
        SelectedItem pick = find(user);
        // Presets cannot be unpicked, so a tap on one changes nothing and no refresh runs.
        if (pick != null && !pick.isCanDelete()) {
            return;
        }
        if (pick != null) {
            selected.getSelectedItems().remove(pick);
        } else {
            // In single mode this first removes every deletable pick, so the new pick replaces the
            // old one while presets stay. In multi mode the loop condition is false at once and
            // nothing is removed.
            for (Iterator<SelectedItem> it = selected.getSelectedItems().iterator(); single && it.hasNext(); ) {
                if (it.next().isCanDelete()) {
                    it.remove();
                }
            }
            // The new pick is built from the user's uid and appkey, the same pair that find()
            // matches on.
            selected.setSelectedItems(Collections.singletonList(UserSelectedItem.compact(user.getUid(), user.getAppkey())), true);
        }
        // Every row is redrawn because, in single mode, another row may have lost its check.
        notifyDataSetChanged();
        onPicksChanged.run();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView role;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head);
            name = itemView.findViewById(R.id.name);
            role = itemView.findViewById(R.id.role);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
