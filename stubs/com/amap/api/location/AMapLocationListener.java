// Stand-in for AMap's location library (com.amap.api.location): receives the fixes and errors of AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
