/*
 * Writes debug and error lines to android.util.Log under the tag MLog, or under a tag the caller
 * gives.
 */
package com.drarezo.log;

import android.util.Log;

/**
 * The app's log, through android.util.Log under one tag.
 */
public class MLog {

    private static final String TAG = "MLog";

    public static void d(String msg) {
        // A null message is logged as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
