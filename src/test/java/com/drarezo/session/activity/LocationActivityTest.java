/*
 * Exercises the location picker: GPS fixes, map taps with address lookup, the error shown without
 * permission, and the result returned. start grants or withholds fine-location permission before
 * the activity is built. fix and tap feed input through Robolectric's shadows of LocationManager,
 * Geocoder and touch, then poll the main looper until the screen reacts. send clicks the delivery
 * menu item and returns the result intent, whose latitude, longitude and address extras the tests
 * compare with the marker or the fix.
 */
package com.drarezo.session.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    private LocationActivity start(boolean permitted) {
        // Permission has to be granted before setup. Without it the screen shows the code 12 error
        // that locationErrorShowsCodeAndInfo expects.
        if (permitted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        // Runs what setup posted to the main looper, so the error text is already in place when
        // start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A fix from the GPS, handed on once its address is looked up; returns when the screen has it. */
    private void fix(LocationActivity activity, double lat, double lon) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager.
        shadowOf(manager).simulateLocation(location);
        // Polls up to 200 rounds of 10 ms, about two seconds, until aml holds the new latitude,
        // idling the looper each round so the answer is delivered. It does not fail on timeout;
        // the assertions that follow do. The exact != comparison is sound because the same double
        // is stored.
        for (int i = 0; i < 200 && (activity.aml == null || activity.aml.getLatitude() != lat); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Taps the map at (x, y) with the geocoder answering addressLine (null: none found), and waits for the marker. */
    private List<Marker> tap(LocationActivity activity, float x, float y, String addressLine) throws InterruptedException {
        Address address = new Address(Locale.US);
        // When addressLine is null the geocoder is given an empty list, so the lookup finds no
        // address.
        address.setAddressLine(0, addressLine);
        // Reads the private "geocoder" field of geocoderSearch by reflection so its shadow can be
        // told what the lookup returns. Renaming that field breaks these tests.
        Geocoder geocoder = ReflectionHelpers.getField(activity.geocoderSearch, "geocoder");
        shadowOf(geocoder).setFromLocation(addressLine == null ? Collections.emptyList() : Collections.singletonList(address));
        // A down and an up at the same point and time form a tap.
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The loop ends as soon as any marker exists. A second tap therefore does not wait on the
        // marker list for its own lookup.
        for (int i = 0; i < 200 && activity.aMap.getMapScreenMarkers().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.aMap.getMapScreenMarkers();
    }

    private Intent send(LocationActivity activity) {
        // The delivery item must finish the screen with RESULT_OK before the result intent is
        // read.
        shadowOf(activity).clickMenuItem(com.drarezo.imres.R.id.action_delivery);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void fixMovesMyLocationDotAndIsKept() throws InterruptedException {
        LocationActivity activity = start(true);
        assertEquals("Location", activity.getTitle().toString());
        fix(activity, 31.23, 121.47);
        // The fix must move the map's own location dot and be kept in aml, with the error text
        // hidden.
        assertEquals(31.23, activity.aMap.getMyLocation().getLatitude(), 1e-9);
        assertEquals(121.47, activity.aml.getLongitude(), 1e-9);
        assertEquals(View.GONE, activity.location_errInfo_text.getVisibility());
    }

    @Test
    public void locationErrorShowsCodeAndInfo() {
        LocationActivity activity = start(false);
        assertEquals(View.VISIBLE, activity.location_errInfo_text.getVisibility());
        // Without permission the screen shows code 12 with its message and keeps no fix.
        assertEquals("Location failed, code 12: no location permission", activity.location_errInfo_text.getText().toString());
        assertNull(activity.aml);
    }

    @Test
    public void tapPlacesOneMarkerWithTheAddress() throws InterruptedException {
        LocationActivity activity = start(false);
        tap(activity, 10, 10, "1 First Street");
        // Two taps must leave one marker: the second replaces the first. The marker carries the
        // second address, sits at activity.latLng and has its info window shown.
        List<Marker> markers = tap(activity, 50, 80, "2 Second Road");
        assertEquals(1, markers.size());
        assertEquals("Chosen location", markers.get(0).getTitle());
        assertEquals("2 Second Road", markers.get(0).getSnippet());
        assertEquals(activity.latLng.latitude, markers.get(0).getPosition().latitude, 1e-9);
        assertTrue(markers.get(0).isInfoWindowShown());
    }

    @Test
    public void sendReturnsTheTappedPointBeforeTheFix() throws InterruptedException {
        LocationActivity activity = start(true);
        fix(activity, 31.23, 121.47);
        // A tap after the fix wins, so send returns the tapped point and its address rather than
        // the fix.
        Marker marker = tap(activity, 40, 40, "3 Third Lane").get(0);
        Intent data = send(activity);
        assertEquals(marker.getPosition().latitude, data.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(marker.getPosition().longitude, data.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("3 Third Lane", data.getStringExtra("address"));
    }

    @Test
    public void tapWhoseLookupFailsIsSentWithoutAddress() throws InterruptedException {
        LocationActivity activity = start(false);
        // A lookup with no result leaves the snippet null and no address extra, but the
        // coordinates are still sent.
        Marker marker = tap(activity, 40, 40, null).get(0);
        assertNull(marker.getSnippet());
        Intent data = send(activity);
        assertEquals(marker.getPosition().latitude, data.getDoubleExtra("latitude", 0), 1e-9);
        assertNull(data.getStringExtra("address"));
    }

    @Test
    public void sendWithoutATapReturnsTheLastFix() throws InterruptedException {
        LocationActivity activity = start(true);
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "4 Fourth Avenue");
        // The fix's address comes from a different geocoder, reached through two reflective reads
        // via mlocationClient's geocodeSearch. It must be stubbed before fix is called.
        GeocodeSearch search = ReflectionHelpers.getField(activity.mlocationClient, "geocodeSearch");
        shadowOf((Geocoder) ReflectionHelpers.getField(search, "geocoder")).setFromLocation(Collections.singletonList(address));
        fix(activity, 22.54, 114.06);
        Intent data = send(activity);
        // With no tap, send returns the last fix and the address looked up for it.
        assertEquals(22.54, data.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(114.06, data.getDoubleExtra("longitude", 0), 1e-9);
        assertEquals("4 Fourth Avenue", data.getStringExtra("address"));
    }
}
