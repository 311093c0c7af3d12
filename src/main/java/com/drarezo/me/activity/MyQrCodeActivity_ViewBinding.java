/*
 * Finds the six views MyQrCodeActivity uses under a root view, stores them in its public fields,
 * and clears those fields again on unbind.
 */
package com.drarezo.me.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;

import butterknife.internal.Utils;

public class MyQrCodeActivity_ViewBinding implements Unbinder {
  public MyQrCodeActivity target;

  @UiThread
  public MyQrCodeActivity_ViewBinding(MyQrCodeActivity target) {
    // The one-argument form uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyQrCodeActivity_ViewBinding(MyQrCodeActivity target, View source) {
    this.target = target;

    // Each required lookup fails with an error naming the field if the id is missing or the view
    // has another type.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, com.midea.wrap.R.id.name, "field 'name'", TextView.class);
    target.qrcodeView = Utils.findRequiredViewAsType(source, com.midea.smart.community.R.id.qrcode, "field 'qrcodeView'", ImageView.class);
    target.saveBtn = Utils.findRequiredViewAsType(source, com.midea.smart.community.R.id.save_btn, "field 'saveBtn'", Button.class);
    target.shareBtn = Utils.findRequiredViewAsType(source, com.midea.smart.community.R.id.share_btn, "field 'shareBtn'", Button.class);
    // qrcodeArea is declared as a plain View, so no type check is applied to it.
    target.qrcodeArea = Utils.findRequiredView(source, com.midea.smart.community.R.id.qrcode_area, "field 'qrcodeArea'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyQrCodeActivity target = this.target;
    // target is cleared first, so a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.name = null;
    target.qrcodeView = null;
    target.saveBtn = null;
    target.shareBtn = null;
    target.qrcodeArea = null;
  }
}
