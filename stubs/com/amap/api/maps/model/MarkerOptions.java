// Stand-in for AMap's map library (com.amap.api.maps.model): what a marker is made of.
package com.amap.api.maps.model;

public final class MarkerOptions {

    LatLng position;
    String title;
    String snippet;
    /**
     * Only stored, as is draggable: nothing draws the icon or lets a marker be dragged, unlike
     * AMap.
     */
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
