/*
 * A single centred text line used as the pull-to-refresh header: it returns itself as the header
 * view and, on each state change the refresh layout reports, switches its text among three string
 * resources.
 */
package com.drarezo.widget.pullRefreshLayout.header;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.midea.smart.community.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

/**
 * The app's pull-to-refresh header: one line telling what pulling does now.
 */
public class McPullRefreshHeader extends TextView implements RefreshHeader {

    public McPullRefreshHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 16 dp in pixels, truncated rather than rounded; at density 2.0 this gives 32 px on each
        // side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setTextColor(getResources().getColor(R.color.M08));
        setText(R.string.notice_pull_to_refresh);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        switch (newState) {
            case ReleaseToRefresh:
                setText(R.string.notice_release_to_refresh);
                break;
            case Refreshing:
                setText(R.string.notice_refreshing);
                break;
            // Every other state, such as None or the finished state, goes back to the pull prompt,
            // so the text resets once a refresh is over.
            default:
                setText(R.string.notice_pull_to_refresh);
                break;
        }
    }
}
