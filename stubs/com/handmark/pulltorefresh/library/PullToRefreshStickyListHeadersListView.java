/*
 * Stand-in for the pull-to-refresh wrapper of StickyListHeadersListView
 * (com.handmark.pulltorefresh.library, not served): it holds the sticky-header list as its
 * refreshable view. Its callers only switch pulling off, so no pull gesture is kept: the switch is
 * held and the list scrolls as a plain list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PullToRefreshStickyListHeadersListView extends FrameLayout {
    private final StickyListHeadersListView refreshableView;
    private boolean pullToRefreshEnabled = true;

    public PullToRefreshStickyListHeadersListView(Context context) {
        this(context, null);
    }

    public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshableView = new StickyListHeadersListView(context);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public StickyListHeadersListView getRefreshableView() {
        return refreshableView;
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullToRefreshEnabled = enabled;
    }
}
