/*
 * Fills GroupMemberActivity's view fields from its layout and releases them through ButterKnife's
 * Unbinder. Lookup starts at the window decor view unless a root is passed. unbind clears the
 * target first, so a second call throws instead of touching a released activity.
 */
package com.drarezo.session.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.midea.smart.community.R;
import com.midea.widget.Sidebar;

public class GroupMemberActivity_ViewBinding implements Unbinder {
  public GroupMemberActivity target;

  @UiThread
  public GroupMemberActivity_ViewBinding(GroupMemberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupMemberActivity_ViewBinding(GroupMemberActivity target, View source) {
    this.target = target;

    // Ids come from several resource classes, yet each must still resolve to a view inside this
    // layout, or binding fails with the quoted field name.
    target.groupMemberList = Utils.findRequiredViewAsType(source, R.id.group_member_list, "field 'groupMemberList'", PullToRefreshStickyListHeadersListView.class);
    target.sidebar = Utils.findRequiredViewAsType(source, R.id.sidebar, "field 'sidebar'", Sidebar.class);
    // findRequiredView skips the type cast, so emptyLayout and confirmLayout receive a plain View.
    target.emptyLayout = Utils.findRequiredView(source, com.midea.wrap.R.id.empty_layout, "field 'emptyLayout'");
    target.dialogTv = Utils.findRequiredViewAsType(source, com.midea.wrap.R.id.dialog_tv, "field 'dialogTv'", TextView.class);
    target.selected = Utils.findRequiredViewAsType(source, com.lxj.xpopup.R.id.selected, "field 'selected'", RecyclerView.class);
    target.ok = Utils.findRequiredViewAsType(source, R.id.ok, "field 'ok'", TextView.class);
    target.confirmLayout = Utils.findRequiredView(source, R.id.confirm_layout, "field 'confirmLayout'");
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupMemberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupMemberList = null;
    target.sidebar = null;
    target.emptyLayout = null;
    target.dialogTv = null;
    target.selected = null;
    target.ok = null;
    target.confirmLayout = null;
  }
}
