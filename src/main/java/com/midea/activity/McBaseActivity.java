/*
 * Base activity that wraps each content view in a vertical layout with a Toolbar on top, makes
 * that toolbar the support action bar, and adds a back text button at its start and a centred
 * title view. setContentView builds the wrapper and then calls initActionbar to fill the toolbar,
 * so a title set before content exists only reaches setTitle. One non-cancelable progress dialog
 * is made lazily by showLoading and dismissed by hideTipsDialog, which onDestroy also calls.
 */
package com.midea.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midea.smart.community.R;
import com.midea.smart.community.application.SmartCommunityApplication;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base of every screen: puts a support Toolbar above the content as the action bar, with a
 * navigation button at its leading edge, and shows a loading dialog on request.
 */
public class McBaseActivity extends RxAppCompatActivity {

    public SmartCommunityApplication application;
    private Toolbar toolbar;
    private TextView navigationButton;
    private TextView titleView;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        // Set before super.onCreate so the field is ready for anything that runs during the
        // superclass call.
        application = SmartCommunityApplication.getInstance();
        super.onCreate(savedInstanceState);
    }

    /** The title string a screen gives for its toolbar, or 0 for none. */
    public int getActionBarTitle() {
        return 0;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent, so the layout root's own layout params are dropped; the wrapper
        // below gives the view its size instead.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        // the theme's navigationIcon is for the navigation button below, not a second one here
        toolbar.setNavigationIcon(null);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 lets the content take all the height the toolbar leaves.
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.setContentView(root);
        // Runs on every setContentView call, so each call builds a fresh toolbar, navigation
        // button and title view.
        initActionbar(toolbar);
    }

    /** Sets the toolbar up as the action bar; subclasses add their own views to it here. */
    public void initActionbar(@NonNull Toolbar mToolbar) {
        setSupportActionBar(mToolbar);
        // The built-in title is hidden so the text shows only in the centred titleView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        navigationButton = new TextView(this);
        navigationButton.setText(R.string.mc_back);
        navigationButton.setTextColor(getResources().getColor(R.color.M11));
        // Goes through onBackPressed, so a subclass that overrides it changes this button too.
        navigationButton.setOnClickListener(v -> onBackPressed());
        Toolbar.LayoutParams navParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        navParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        mToolbar.addView(navigationButton, navParams);
        titleView = new TextView(this);
        titleView.setTextColor(getResources().getColor(R.color.M11));
        titleView.setTextSize(18f);
        Toolbar.LayoutParams titleParams = new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.gravity = Gravity.CENTER;
        mToolbar.addView(titleView, titleParams);
        // Read only after titleView exists, so the title lands in the centred view; 0 leaves it
        // empty.
        if (getActionBarTitle() != 0) {
            setToolbarTitle(getActionBarTitle());
        }
    }

    public void setToolbarTitle(@StringRes int title) {
        setToolbarTitle(getString(title));
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
        // titleView is null until the first setContentView, so an earlier call only sets the
        // window title.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public TextView getNavigationButton() {
        return navigationButton;
    }

    public void disableToolbarElevation() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0);
        }
    }

    public void showLoading() {
        // Made once and reused by later calls; setCancelable(false) means only hideTipsDialog
        // closes it.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(new ProgressBar(this));
        }
        // Showing a dialog for an activity that is finishing can fail on its window token, so the
        // call is skipped then.
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void hideTipsDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive the activity's window.
        hideTipsDialog();
        super.onDestroy();
    }
}
