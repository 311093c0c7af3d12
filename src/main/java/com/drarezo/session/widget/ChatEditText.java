package com.drarezo.session.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The app's text input for chat and profile texts.
 */
public class ChatEditText extends AppCompatEditText {

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
