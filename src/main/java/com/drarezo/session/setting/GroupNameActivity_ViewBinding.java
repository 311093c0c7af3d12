/*
 * Looks up the name input of a GroupNameActivity by ID under a root view and assigns it, failing
 * if it is missing or not a TextInputEditText; unbind nulls the field, and a second unbind throws
 * because target is already cleared.
 */
package com.drarezo.session.setting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midea.smart.community.R;

/**
 * 群名称修改
 */
public class GroupNameActivity_ViewBinding implements Unbinder {
  public GroupNameActivity target;

  @UiThread
  public GroupNameActivity_ViewBinding(GroupNameActivity target) {
    // The decor view is the root of the activity window, so the ID search covers its whole layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GroupNameActivity_ViewBinding(GroupNameActivity target, View source) {
    this.target = target;

    target.groupNameET = Utils.findRequiredViewAsType(source, R.id.group_name_et, "field 'groupNameET'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupNameActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupNameET = null;
  }
}
