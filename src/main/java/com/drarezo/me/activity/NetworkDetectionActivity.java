/*
 * Opens a screen titled "网络诊断" (network diagnosis) that inflates its layout and binds a content
 * text view; nothing here fills that view.
 */
package com.drarezo.me.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lxj.xpopup.R;
import com.midea.activity.McBaseActivity;

public class NetworkDetectionActivity extends McBaseActivity {

    @BindView(R.id.content)
    public TextView content;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.midea.smart.community.R.layout.app_activity_bytes);
        ButterKnife.bind(this);
        setToolbarTitle("网络诊断");
    }
}
