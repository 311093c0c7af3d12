package com.drarezo.util;

import android.content.Context;

/**
 * Size conversions.
 */
public class SizeUtils {

    /** dp to pixels, rounded. */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
