// Stand-in for AMap's location client (com.amap.api.location), which needs AMap's servers: reads fixes from
// Android's LocationManager (the providers of the option's mode) and hands them to the listener as AMapLocation on
// the main thread until stopped, each with its address found the way the GeocodeSearch stand-in finds it (Android's
// Geocoder, off the main thread); without the location permission or an enabled provider it hands on an error.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.ArrayDeque;
import java.util.Queue;

public class AMapLocationClient {

    private static final long INTERVAL_MS = 2000;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private final GeocodeSearch geocodeSearch;
    // fixes waiting for their address; the search answers in the order asked
    private final Queue<AMapLocation> pendingFixes = new ArrayDeque<>();

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Android's fix goes on with its coordinates unchanged (WGS-84), whereas AMap's own
            // client reports points in mainland China in GCJ-02.
            pendingFixes.add(new AMapLocation(location));
            geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(
                    new LatLonPoint(location.getLatitude(), location.getLongitude()), 200, GeocodeSearch.AMAP));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocodeSearch = new GeocodeSearch(this.context);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                AMapLocation fix = pendingFixes.remove();
                String address = result != null ? result.getRegeocodeAddress().getFormatAddress() : "";
                fix.setAddress(address.isEmpty() ? null : address);
                if (listener != null) {
                    listener.onLocationChanged(fix);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            postError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
            return;
        }
        boolean started = false;
        for (String provider : option.locationMode.providers) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, INTERVAL_MS, 0, fixListener, Looper.getMainLooper());
                started = true;
            }
        }
        if (!started) {
            postError(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location provider enabled");
        }
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
        locationManager.removeUpdates(fixListener);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void postError(final int code, final String info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    AMapLocation location = new AMapLocation("");
                    location.setErrorCode(code);
                    location.setErrorInfo(info);
                    listener.onLocationChanged(location);
                }
            }
        });
    }
}
