package com.drarezo.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;

/**
 * Resources a theme gives through its attributes.
 */
public class ResUtils {

    /** The drawable the context's theme sets for the attribute, or null when it sets none. */
    public static Drawable getAttrDrawable(Context context, @AttrRes int attr) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getDrawable(0);
        } finally {
            array.recycle();
        }
    }
}
