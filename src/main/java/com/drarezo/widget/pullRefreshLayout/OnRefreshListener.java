package com.drarezo.widget.pullRefreshLayout;

/**
 * The app's refresh listener: the refresh layout's own listener under the app's widget package.
 */
public interface OnRefreshListener extends com.scwang.smartrefresh.layout.listener.OnRefreshListener {
}
