/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh, not served): a vertical layout
 * with the refresh header above its content. Pulling down on content that is at its top shows
 * the header; letting go past the trigger distance refreshes (the listener is called) until
 * finishRefresh. No drag or bounce animation: the over-scroll flags are only kept.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * A downward drag past the touch slop, while the first non-header child cannot scroll up, is
 * intercepted and sets PullDownToRefresh. Each later move picks ReleaseToRefresh once the drag
 * from the down point reaches 60 dp and PullDownToRefresh below that. Lifting the finger in
 * ReleaseToRefresh starts Refreshing and calls the listener; otherwise it goes back to None.
 * finishRefresh returns to None. The header is hidden only in None, and no touch is taken while
 * refreshing.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private final int touchSlop;
    private final int triggerDistance;
    private RefreshHeader refreshHeader;
    private OnRefreshListener refreshListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableOverScrollBounce = true;
    private boolean enableOverScrollDrag = false;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public RefreshLayout setRefreshHeader(RefreshHeader header) {
        if (refreshHeader != null) {
            removeView(refreshHeader.getView());
        }
        refreshHeader = header;
        header.getView().setVisibility(GONE);
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollBounce(boolean enabled) {
        enableOverScrollBounce = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        enableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Closes the header after the delay (ms) if a refresh is running. */
    @Override
    public RefreshLayout finishRefresh(int delayed) {
        postDelayed(() -> {
            if (state == RefreshState.Refreshing) {
                setState(RefreshState.None);
            }
        }, delayed);
        return this;
    }

    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (refreshHeader == null || child != refreshHeader.getView()) {
                return !child.canScrollVertically(-1);
            }
        }
        return true;
    }

    private void setState(RefreshState newState) {
        RefreshState oldState = state;
        if (oldState == newState) {
            return;
        }
        state = newState;
        if (refreshHeader != null) {
            refreshHeader.getView().setVisibility(newState == RefreshState.None ? GONE : VISIBLE);
            refreshHeader.onStateChanged(this, oldState, newState);
        }
        if (newState == RefreshState.Refreshing && refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && enableRefresh && state == RefreshState.None
                && ev.getY() - downY > touchSlop && contentAtTop()) {
            setState(RefreshState.PullDownToRefresh);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enableRefresh || state == RefreshState.Refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop || state != RefreshState.None) {
                    setState(dy >= triggerDistance ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setState(state == RefreshState.ReleaseToRefresh ? RefreshState.Refreshing : RefreshState.None);
                return true;
            default:
                return true;
        }
    }
}
