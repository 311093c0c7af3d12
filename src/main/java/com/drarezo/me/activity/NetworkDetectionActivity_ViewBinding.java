/*
 * Fills the content TextView field of a NetworkDetectionActivity from its view tree, and fails at
 * once if no view with that id and type exists.
 */
package com.drarezo.me.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lxj.xpopup.R;

/**
 * Binds only the content text view. unbind() clears it and throws if it is called a second time.
 */
public class NetworkDetectionActivity_ViewBinding implements Unbinder {
  public NetworkDetectionActivity target;

  @UiThread
  public NetworkDetectionActivity_ViewBinding(NetworkDetectionActivity target) {
    // With no view given, the search starts from the window's decor view, so the activity's layout
    // must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NetworkDetectionActivity_ViewBinding(NetworkDetectionActivity target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NetworkDetectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the field is what makes a second unbind() hit the check above
    // and throw.
    this.target = null;

    target.content = null;
  }
}
