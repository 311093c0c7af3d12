// Stand-in for AMap's map library (com.amap.api.maps): the map's on-screen controls; the stand-in draws none, so
// the settings have no effect.
package com.amap.api.maps;

public class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
