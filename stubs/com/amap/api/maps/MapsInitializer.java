// Stand-in for AMap's map library (com.amap.api.maps): keeps the application context the map parts load
// resources with (BitmapDescriptorFactory).
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    static Context context;

    private MapsInitializer() {
    }

    public static void initialize(Context context) {
        MapsInitializer.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
