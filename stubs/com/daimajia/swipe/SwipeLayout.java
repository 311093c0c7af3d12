/*
 * Stand-in for AndroidSwipeLayout's SwipeLayout (com.daimajia.swipe, not served): a row whose top
 * (surface, the last child) slides aside to uncover the view under it (the first child). Here it
 * keeps the open state and slides the surface by the width of the view under it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {
    private boolean open;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpen() {
        return open;
    }

    /** Uncovers the view under the surface; a layout with no such view stays closed. */
    public void open(boolean smooth) {
        if (getChildCount() < 2) {
            return;
        }
        open = true;
        slide(-getChildAt(0).getWidth(), smooth);
    }

    public void close(boolean smooth) {
        open = false;
        slide(0, smooth);
    }

    private void slide(float x, boolean smooth) {
        View surface = getChildAt(getChildCount() - 1);
        if (surface == null) {
            return;
        }
        if (smooth) {
            surface.animate().translationX(x).start();
        } else {
            surface.setTranslationX(x);
        }
    }
}
