// Stand-in for AMap's map (com.amap.api.maps), which renders natively: keeps the camera (centre and zoom), the
// my-location source, type and dot, the click listener and the markers in memory. A tap on the MapView is turned
// into a LatLng around the camera centre (Web Mercator, 256 px tiles) and handed to the click listener.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng cameraTarget = new LatLng(0, 0);
    private float zoom = 10;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private Location myLocation;
    private OnMapClickListener onMapClickListener;
    private boolean resumed;
    private boolean sourceActive;

    private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            // LOCATE centres the camera on the first fix only
            if (myLocation == null && myLocationType == LOCATION_TYPE_LOCATE) {
                cameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
            }
            myLocation = location;
        }
    };

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateSource();
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void moveCamera(CameraUpdate update) {
        zoom = update.zoom;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
    }

    void onResume() {
        resumed = true;
        updateSource();
    }

    void onPause() {
        resumed = false;
        updateSource();
    }

    /** dx, dy: pixels from the centre of the map view. */
    void click(float dx, float dy) {
        if (onMapClickListener == null) {
            return;
        }
        double worldPx = 256 * Math.pow(2, zoom);
        double lon = cameraTarget.longitude + dx * 360 / worldPx;
        double mercatorY = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(cameraTarget.latitude) / 2)) - dy * 2 * Math.PI / worldPx;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
        onMapClickListener.onMapClick(new LatLng(lat, lon));
    }

    // the source runs while my-location is on and the map is resumed
    private void updateSource() {
        boolean active = locationSource != null && myLocationEnabled && resumed;
        if (active && !sourceActive) {
            locationSource.activate(myLocationListener);
        } else if (!active && sourceActive) {
            locationSource.deactivate();
        }
        sourceActive = active;
    }
}
