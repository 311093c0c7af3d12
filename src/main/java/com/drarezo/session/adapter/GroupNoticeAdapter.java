/*
 * Binds join-request messages to notice rows. The adapter keeps its own list, replaced by setData
 * or extended by addData; each bind reads the group name from the message's JSON body and shows
 * either the accept and reject buttons or an outcome text, chosen by the notice state. Taps hand
 * the row's message to the OnActionListener, which decides what happens.
 */
package com.drarezo.session.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarezo.im.api.model.IMMessage;
import com.midea.smart.community.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the group notice screen: who asks to join which group, with accept and reject while the
 * application is pending, and its outcome after.
 */
public class GroupNoticeAdapter extends RecyclerView.Adapter<GroupNoticeAdapter.ViewHolder> {

    /**
     * Callback for the two row buttons; the message given is the one bound to the tapped row.
     */
    public interface OnActionListener {
        void onReject(@NonNull IMMessage msg);

        void onAccept(@NonNull IMMessage msg);
    }

    private final Context context;
    private final List<IMMessage> data = new ArrayList<>();
    private OnActionListener onActionListener;

    public GroupNoticeAdapter(Context context) {
        this.context = context;
    }

    public void setOnActionClickListener(OnActionListener onActionListener) {
        this.onActionListener = onActionListener;
    }

    /**
     * Copies the given messages in after dropping the old ones; neither this nor addData notifies,
     * so the caller must.
     */
    public void setData(List<IMMessage> messages) {
        data.clear();
        data.addAll(messages);
    }

    public void addData(List<IMMessage> messages) {
        data.addAll(messages);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.group_notice_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IMMessage msg = data.get(position);
        holder.name.setText(msg.getFName());
        String team;
        try {
            // optString gives an empty string when the body has no team_name, and a body that is
            // not JSON leaves the name empty too.
            team = new JSONObject(msg.getBody()).optString("team_name");
        } catch (JSONException e) {
            team = "";
        }
        holder.desc.setText(context.getString(R.string.notice_apply_join, team));
        boolean pending = msg.getNoticeState() == IMMessage.NOTICE_PENDING;
        holder.accept.setVisibility(pending ? View.VISIBLE : View.GONE);
        holder.reject.setVisibility(pending ? View.VISIBLE : View.GONE);
        holder.state.setVisibility(pending ? View.GONE : View.VISIBLE);
        // Set even while hidden; any state other than accepted reads as rejected.
        holder.state.setText(msg.getNoticeState() == IMMessage.NOTICE_ACCEPTED ? R.string.notice_accepted : R.string.notice_rejected);
        // Listeners are set anew on every bind so a recycled row acts on its current message; taps
        // before a listener is set do nothing.
        holder.accept.setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onAccept(msg);
            }
        });
        holder.reject.setOnClickListener(v -> {
            if (onActionListener != null) {
                onActionListener.onReject(msg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;
        final TextView state;
        final View accept;
        final View reject;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.notice_name);
            desc = itemView.findViewById(R.id.notice_desc);
            state = itemView.findViewById(R.id.notice_state);
            accept = itemView.findViewById(R.id.notice_accept);
            reject = itemView.findViewById(R.id.notice_reject);
        }
    }
}
