/*
 * RecyclerView adapter that shows one contact head for each picked member, from a list it holds by
 * reference. setData swaps that list without notifying, so the caller has to call a notify method
 * itself. Each row's click reports the holder's current adapter position, not the position it was
 * bound at, so taps stay right after rows above it are added or removed.
 */
package com.midea.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarezo.im.api.model.UserIdentifierInfo;
import com.midea.glide.GlideUtil;
import com.midea.smart.community.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of picked members: one head each; tapping a head hands its position on.
 */
public class GroupMemberChooseAdapter extends RecyclerView.Adapter<GroupMemberChooseAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final Context context;
    /**
     * getData returns this same list, so edits made through it change what is shown once the
     * adapter is notified.
     */
    private List<UserIdentifierInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public GroupMemberChooseAdapter(Context context) {
        this.context = context;
    }

    public List<UserIdentifierInfo> getData() {
        return data;
    }

    public void setData(List<UserIdentifierInfo> data) {
        // No notify call here; the rows stay as they are until the caller notifies.
        this.data = data;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_group_member_choose, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GlideUtil.createContactHead(holder.head, data.get(position).getAccount());
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // getAdapterPosition gives NO_POSITION (-1) while the row is being removed; the
                // listener gets that value as it is.
                onItemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView head;

        ViewHolder(View itemView) {
            super(itemView);
            head = itemView.findViewById(R.id.head);
        }
    }
}
