/*
 * Shows group members as RecyclerView rows, each with a head image, a display name and an owner or
 * manager label; the list is set from outside and read on every bind.
 */
package com.drarezo.session.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarezo.im.api.model.Member;
import com.midea.glide.GlideUtil;
import com.midea.smart.community.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The owner and the managers of a group: head, name and role.
 */
public class GroupManagerAdapter extends RecyclerView.Adapter<GroupManagerAdapter.ViewHolder> {
    private final Context context;
    private List<Member> list = new ArrayList<>();

    public GroupManagerAdapter(Context context) {
        this.context = context;
    }

    public void setList(List<Member> list) {
        // Keeps the caller's list itself, not a copy, and does not notify, so the caller must call
        // notifyDataSetChanged afterwards.
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_manager, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Member member = list.get(position);
        GlideUtil.createContactHead(holder.head, member.getAccount());
        // The in-group nickname is shown when it is not null, otherwise the account.
        holder.name.setText(member.getNick_in_team() != null ? member.getNick_in_team() : member.getAccount());
        // Every member who is not the owner gets the manager label, so the list should hold only
        // the owner and managers, as GroupMemberBean.fetchManager builds it.
        holder.role.setText(member.isOwner() ? R.string.p_session_group_owner : R.string.p_session_group_manager);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;
        final TextView name;
        final TextView role;

        ViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head);
            name = itemView.findViewById(R.id.name);
            role = itemView.findViewById(R.id.role);
        }
    }
}
