/*
 * Fills the mapView and error text fields of a LocationActivity from its view tree and clears both
 * on unbind(), which may run only once.
 */
package com.drarezo.session.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.amap.api.maps.MapView;
import com.midea.smart.community.R;

public class LocationActivity_ViewBinding implements Unbinder {
  public LocationActivity target;

  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target) {
    // The window's decor view is searched, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LocationActivity_ViewBinding(LocationActivity target, View source) {
    this.target = target;

    target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
    // Each lookup throws if no view has the id or the view is of another type; the quoted field
    // name goes into that error.
    target.location_errInfo_text = Utils.findRequiredViewAsType(source, R.id.location_errInfo_text, "field 'location_errInfo_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind() fail the null check above.
    this.target = null;

    target.mapView = null;
    target.location_errInfo_text = null;
  }
}
