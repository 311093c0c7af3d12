package com.midea.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Helpers for organisation directory data.
 */
public class OrgUtils {

    /** The Chinese name where the app shows Chinese, else the English one; either falls back to the other. */
    public static String getShowName(Context context, String cn, String en) {
        Locale locale = context.getResources().getConfiguration().locale;
        boolean chinese = Locale.CHINESE.getLanguage().equals(locale.getLanguage());
        String first = chinese ? cn : en;
        return TextUtils.isEmpty(first) ? (chinese ? en : cn) : first;
    }
}
