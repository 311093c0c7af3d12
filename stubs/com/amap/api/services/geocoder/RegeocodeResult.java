// Stand-in for AMap's search library (com.amap.api.services.geocoder): the result of a reverse geocoding.
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
