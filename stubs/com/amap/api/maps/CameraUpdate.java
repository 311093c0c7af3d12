// Stand-in for AMap's map library (com.amap.api.maps): a camera change for AMap.moveCamera.
package com.amap.api.maps;

public final class CameraUpdate {

    final float zoom;

    CameraUpdate(float zoom) {
        this.zoom = zoom;
    }
}
