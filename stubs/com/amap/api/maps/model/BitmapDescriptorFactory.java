// Stand-in for AMap's map library (com.amap.api.maps.model): loads marker images with the context given to
// MapsInitializer.
package com.amap.api.maps.model;

import android.graphics.BitmapFactory;

import com.amap.api.maps.MapsInitializer;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(BitmapFactory.decodeResource(MapsInitializer.getContext().getResources(), resId));
    }
}
