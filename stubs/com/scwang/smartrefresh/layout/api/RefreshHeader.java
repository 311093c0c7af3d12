/*
 * Stand-in for SmartRefreshLayout 1.x (not served): a refresh header, the view shown above the
 * content while the user pulls and while the layout refreshes.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    View getView();

    void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState);
}
