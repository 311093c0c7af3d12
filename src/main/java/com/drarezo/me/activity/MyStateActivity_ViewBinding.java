/*
 * Binds MyStateActivity's editor, counter and four label buttons under a root view and attaches a
 * debounced click listener to each label. On unbind it clears both the activity's fields and those
 * listeners. The four label-view fields keep the views so unbind can still reach them after the
 * activity's fields are nulled.
 */
package com.drarezo.me.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;

import com.drarezo.session.widget.ChatEditText;
import com.drarezo.widget.McButton;
import com.midea.smart.community.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MyStateActivity_ViewBinding implements Unbinder {
  public MyStateActivity target;

  /**
   * Held only so unbind can remove this view's click listener; the three fields below serve the
   * same purpose.
   */
  public View stateWorkView;

  public View stateBusinessView;

  public View stateVacationView;

  public View stateMeetView;

  @UiThread
  public MyStateActivity_ViewBinding(MyStateActivity target) {
    // Uses the activity window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyStateActivity_ViewBinding(final MyStateActivity target, View source) {
    this.target = target;

    View view;
    target.chatEditText = Utils.findRequiredViewAsType(source, R.id.state_input, "field 'chatEditText'", ChatEditText.class);
    target.stateSizeTV = Utils.findRequiredViewAsType(source, R.id.state_size, "field 'stateSizeTV'", AppCompatTextView.class);
    // The description names both the field and the method, so a missing view reports both in its
    // error.
    view = Utils.findRequiredView(source, R.id.state_work, "field 'state_work' and method 'clickStateWork'");
    // castView checks that the found view is a McButton before storing it.
    target.state_work = Utils.castView(view, R.id.state_work, "field 'state_work'", McButton.class);
    stateWorkView = view;
    // Each label's listener is an anonymous DebouncingOnClickListener that calls target.clickStateWork. All four labels
    // share that one handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the clicked label view, which clickStateWork passes to setLabel, where it is cast
        // to McButton.
        target.clickStateWork(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.state_business, "field 'state_business' and method 'clickStateWork'");
    target.state_business = Utils.castView(view, R.id.state_business, "field 'state_business'", McButton.class);
    stateBusinessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickStateWork(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.state_vacation, "field 'state_vacation' and method 'clickStateWork'");
    target.state_vacation = Utils.castView(view, R.id.state_vacation, "field 'state_vacation'", McButton.class);
    stateVacationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickStateWork(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.state_meet, "field 'state_meet' and method 'clickStateWork'");
    target.state_meet = Utils.castView(view, R.id.state_meet, "field 'state_meet'", McButton.class);
    stateMeetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickStateWork(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyStateActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatEditText = null;
    target.stateSizeTV = null;
    target.state_work = null;
    target.state_business = null;
    target.state_vacation = null;
    target.state_meet = null;

    // The listeners hold a reference to target, so they are removed to stop clicks calling into
    // the unbound activity.
    stateWorkView.setOnClickListener(null);
    stateWorkView = null;
    stateBusinessView.setOnClickListener(null);
    stateBusinessView = null;
    stateVacationView.setOnClickListener(null);
    stateVacationView = null;
    stateMeetView.setOnClickListener(null);
    stateMeetView = null;
  }
}
