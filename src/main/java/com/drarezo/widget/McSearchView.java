package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.midea.smart.community.R;

/**
 * A search box: an icon and the field typed into (its layout's search_et).
 */
public class McSearchView extends LinearLayout {
    private EditText editText;

    public McSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        editText = findViewById(R.id.search_et);
    }

    public EditText getEditText() {
        return editText;
    }

    /** Whether the field takes typing; when it does not, the box is only a button. */
    public void setInputEnable(boolean enable) {
        editText.setFocusable(enable);
        editText.setFocusableInTouchMode(enable);
        editText.setCursorVisible(enable);
    }
}
