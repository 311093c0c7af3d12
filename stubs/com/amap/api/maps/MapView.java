// Stand-in for AMap's MapView (com.amap.api.maps), which renders the map natively: a plain view that hands out one
// AMap, forwards resume and pause to it and turns a tap into a map click at the tapped point.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map = new AMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    // the stand-in draws nothing, so it has no drawing state to create, save or free
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    public void onResume() {
        map.onResume();
    }

    public void onPause() {
        map.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.click(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
        }
        return true;
    }
}
