/*
 * Fills ImageViewerActivity's pager, button and tip fields from its view tree and releases them
 * through ButterKnife's Unbinder. Binding starts at the window decor view unless a root is given.
 * Every lookup is required, so a missing id throws IllegalStateException naming the field.
 */
package com.drarezo.session.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drarezo.widget.McButton;
import com.midea.wrap.R;

public class ImageViewerActivity_ViewBinding implements Unbinder {
  public ImageViewerActivity target;

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ImageViewerActivity_ViewBinding(ImageViewerActivity target, View source) {
    this.target = target;

    // Ids are read from several resource classes, yet each must still exist in this activity's
    // layout; container is taken as a plain View without a type check.
    target.container = Utils.findRequiredView(source, R.id.container, "field 'container'");
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.moreBtn = Utils.findRequiredViewAsType(source, com.midea.smarthomesdk.R.id.more_btn, "field 'moreBtn'", ImageView.class);
    target.nonTrackTips = Utils.findRequiredViewAsType(source, com.midea.smart.community.R.id.non_track_tips, "field 'nonTrackTips'", TextView.class);
    target.downloadBtn = Utils.findRequiredViewAsType(source, com.midea.smart.community.R.id.download_btn, "field 'downloadBtn'", McButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageViewerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes a repeated unbind throw.
    this.target = null;

    target.container = null;
    target.viewPager = null;
    target.moreBtn = null;
    target.nonTrackTips = null;
    target.downloadBtn = null;
  }
}
