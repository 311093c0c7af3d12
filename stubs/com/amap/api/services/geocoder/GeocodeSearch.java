// Stand-in for AMap's geocoding search (com.amap.api.services.geocoder), which asks AMap's servers: hands reverse
// geocoding on to android.location.Geocoder on a background thread and delivers the result on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    // AMap's result codes: success, and an unknown failure
    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_FAILURE = 1900;
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        geocoder = new Geocoder(context.getApplicationContext());
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /** The address is the found address's lines joined; as in AMap, no result with CODE_FAILURE when none is found. */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LatLonPoint point = query.getPoint();
                StringBuilder text = new StringBuilder();
                int code = CODE_FAILURE;
                try {
                    List<Address> found = geocoder.getFromLocation(point.getLatitude(), point.getLongitude(), 1);
                    if (found != null && !found.isEmpty()) {
                        Address address = found.get(0);
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            text.append(i == 0 ? "" : " ").append(address.getAddressLine(i));
                        }
                        code = CODE_SUCCESS;
                    }
                } catch (IOException | IllegalArgumentException e) {
                    // no geocoding service, or a point off the globe: delivered as a failure
                }
                final RegeocodeResult result = code == CODE_SUCCESS ? new RegeocodeResult(new RegeocodeAddress(text.toString())) : null;
                final int rCode = code;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, rCode);
                        }
                    }
                });
            }
        });
    }
}
