package com.midea.smart.community.application;

import android.app.Application;
import android.arch.lifecycle.ViewModelStore;
import android.arch.lifecycle.ViewModelStoreOwner;

import com.drarezo.im.api.MIMClient;

/**
 * The app's Application: one instance, reachable from every screen; it keeps the view models
 * that screens share (the contacts chooser's picks).
 */
public class SmartCommunityApplication extends Application implements ViewModelStoreOwner {

    private static SmartCommunityApplication instance;
    private final ViewModelStore viewModelStore = new ViewModelStore();

    public static SmartCommunityApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public ViewModelStore getViewModelStore() {
        return viewModelStore;
    }

    /** The account of the user signed in now. */
    public String getLastUid() {
        return MIMClient.getUsername();
    }
}
