package com.midea.smart.community.application;

import android.app.Application;

import com.drarezo.im.api.MIMClient;

/**
 * The app's Application: one instance, reachable from every screen.
 */
public class SmartCommunityApplication extends Application {

    private static SmartCommunityApplication instance;

    public static SmartCommunityApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /** The account of the user signed in now. */
    public String getLastUid() {
        return MIMClient.getUsername();
    }
}
