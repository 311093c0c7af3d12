/*
 * An AppCompat button with no behaviour of its own, built from layout XML through its two-argument
 * constructor.
 */
package com.drarezo.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The app's button.
 */
public class McButton extends AppCompatButton {

    public McButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
