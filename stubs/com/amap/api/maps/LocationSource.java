// Stand-in for AMap's map library (com.amap.api.maps): a source of my-location fixes that the map activates while
// my-location is on and the map is resumed.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
