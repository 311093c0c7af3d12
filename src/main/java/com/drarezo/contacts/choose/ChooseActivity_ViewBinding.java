/*
 * Butter Knife binding for ChooseActivity. The constructor finds the required RecyclerView in the
 * source view, which is the decor view by default, and stores it in the activity's field. unbind
 * clears both the stored target and that field.
 */
package com.drarezo.contacts.choose;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.midea.smart.community.R;

/**
 * Binds only the recycler view. unbind() clears it and throws if it is called a second time.
 */
public class ChooseActivity_ViewBinding implements Unbinder {
  public ChooseActivity target;

  @UiThread
  public ChooseActivity_ViewBinding(ChooseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChooseActivity_ViewBinding(ChooseActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and names
    // the field in its message.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycle_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChooseActivity target = this.target;
    // target also serves as the bound flag, which is how a second unbind is caught.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
