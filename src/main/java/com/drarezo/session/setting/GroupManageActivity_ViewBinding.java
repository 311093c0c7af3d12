/*
 * Binds a GroupManageActivity's three text fields and three layouts to views in its layout, and
 * sends clicks on four of those views to the activity's handler methods. The constructor looks up
 * each view by resource ID under a root view and stores it in the activity. The four clickable
 * views are also kept in this object's own fields so that unbind can later detach their listeners.
 * Unbind nulls every field it set, and it can succeed only once, because it clears target before
 * doing anything else.
 */
package com.drarezo.session.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.midea.smart.community.R;

public class GroupManageActivity_ViewBinding implements Unbinder {
  public GroupManageActivity target;

  /**
   * Kept only so unbind can remove the listener placed on this view; the other three view fields
   * serve the same purpose.
   */
  public View view7f0909ab;

  public View view7f090562;

  public View view7f090487;

  public View view7f090420;

  @UiThread
  public GroupManageActivity_ViewBinding(GroupManageActivity target) {
    // The window's decor view is the root of the whole window, so every ID lookup below searches
    // the activity's full layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupManageActivity_ViewBinding(final GroupManageActivity target, View source) {
    this.target = target;

    View view;
    target.memberNumTV = Utils.findRequiredViewAsType(source, R.id.group_setting_member_num, "field 'memberNumTV'", AppCompatTextView.class);
    target.modeTV = Utils.findRequiredViewAsType(source, R.id.group_manager_mode, "field 'modeTV'", AppCompatTextView.class);
    target.inviteTV = Utils.findRequiredViewAsType(source, R.id.group_manager_invite, "field 'inviteTV'", AppCompatTextView.class);
    // The description string ends up in the exception ButterKnife throws when the ID is missing,
    // so a failure names both the field and the click method.
    view = Utils.findRequiredView(source, R.id.transfer_tv, "field 'transferTV' and method 'clickTransfer'");
    target.transferTV = Utils.castView(view, R.id.transfer_tv, "field 'transferTV'", AppCompatTextView.class);
    view7f0909ab = view;
    // ButterKnife's debouncing listener drops extra clicks that arrive in quick succession, so
    // clickTransfer is not run twice for one burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickTransfer(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.manager_layout, "field 'manageLayout' and method 'clickGroupMember'");
    target.manageLayout = view;
    view7f090562 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickGroupMember(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.join_mode_layout, "field 'joinModeLayout' and method 'clickJoinMode'");
    target.joinModeLayout = view;
    view7f090487 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickJoinMode(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.invite_layout, "field 'inviteLayout' and method 'clickInvite'");
    target.inviteLayout = view;
    view7f090420 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickInvite(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupManageActivity target = this.target;
    // A second unbind finds target already null and throws instead of running on a released
    // activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.memberNumTV = null;
    target.modeTV = null;
    target.inviteTV = null;
    target.transferTV = null;
    target.manageLayout = null;
    target.joinModeLayout = null;
    target.inviteLayout = null;

    // Listeners are removed as well as fields nulled, so the views no longer hold anonymous
    // classes that capture the old target.
    view7f0909ab.setOnClickListener(null);
    view7f0909ab = null;
    view7f090562.setOnClickListener(null);
    view7f090562 = null;
    view7f090487.setOnClickListener(null);
    view7f090487 = null;
    view7f090420.setOnClickListener(null);
    view7f090420 = null;
  }
}
