/*
 * Lets the user pick a location on an AMap map and returns it to the calling screen. The map uses
 * this activity as its location source: activate starts a high-accuracy AMapLocationClient whose
 * fixes reach onLocationChanged, which updates the map's own-position dot and keeps the last good
 * fix in aml. Tapping the map stores the point in markAml and starts an asynchronous reverse
 * geocode, whose callback places a marker with the address. The delivery menu action returns the
 * tapped point, or else the last fix, and the activity's lifecycle callbacks are forwarded to the
 * MapView.
 */
package com.drarezo.session.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.drarezo.log.MLog;
import com.midea.activity.McBaseActivity;
import com.midea.smart.community.R;

/**
 * 發送位置信息頁面
 */
public class LocationActivity extends McBaseActivity implements LocationSource, AMapLocationListener, OnGeocodeSearchListener {

    @BindView(R.id.map)
    public MapView mapView;
    @BindView(R.id.location_errInfo_text)
    public TextView location_errInfo_text;

    /**
     * Set by activate and cleared by deactivate; fixes that arrive while it is null are ignored.
     */
    public OnLocationChangedListener mListener;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption;
    public GeocodeSearch geocoderSearch;
    public AMap aMap;
    /**
     * Coordinates of the last map tap; latLng positions the marker once the reverse geocode
     * returns.
     */
    public double lat;
    public double lon;
    public LatLng latLng;
    /**
     * Last successful fix, used by clickDelivery only when no point was tapped.
     */
    public AMapLocation aml;
    /**
     * Tapped point; takes priority over aml in clickDelivery.
     */
    public AMapLocation markAml;
    /**
     * Kept because mapView.onCreate is called from afterViews rather than directly in onCreate.
     */
    public Bundle savedInstanceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_location);
        ButterKnife.bind(this);
        afterViews();
    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.drarezo.imres.R.menu.delivery, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.drarezo.imres.R.id.action_delivery) {
            clickDelivery();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getActionBarTitle() {
        return com.drarezo.imres.R.string.position;
    }

    /**
     * 初始化地图
     */
    public void afterViews() {
        // Any exception from map setup is only printed, and the screen stays open.
        try {
            MapsInitializer.initialize(this);
            mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check makes setUpMap run at most once per aMap.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        geocoderSearch = new GeocodeSearch(getContext());
        geocoderSearch.setOnGeocodeSearchListener(this);
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);//隐藏缩放按钮
        uiSettings.setLogoPosition(2);
        uiSettings.setMyLocationButtonEnabled(false); // 设置默认定位按钮是否显示
        // Registering this activity as location source makes the map drive activate and
        // deactivate.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));//设置地图缩放大小
        aMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // Each tap replaces the earlier choice: markAml is rebuilt with the new
                // coordinates, and clear removes the old marker before the geocode answer adds a
                // new one.
                lat = point.latitude;
                lon = point.longitude;
                markAml = new AMapLocation("accessibility");
                markAml.setLatitude(lat);
                markAml.setLongitude(lon);
                aMap.clear();
                latLng = point;
                LatLonPoint latLonPoint = new LatLonPoint(lat, lon);
                // The reverse-geocode query covers a radius of 200 around the point, and its
                // answer arrives in onRegeocodeSearched.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                geocoderSearch.getFromLocationAsyn(query);
            }
        });
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Pausing also stops and destroys the location client through deactivate, so no fixes are
        // taken in the background.
        deactivate();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The client is usually already null here because onPause called deactivate.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
    }

    /**
     * 定位成功后回调函数
     *
     * @param amapLocation 定位返回对象
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes are used only while the map's listener is active.
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                location_errInfo_text.setVisibility(View.GONE);
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                aml = amapLocation;
            } else {
                // The error text joins the failure message, the code and the info, so code 12 with
                // info X ends in 12: X.
                String errText = getString(com.drarezo.imres.R.string.mc_hit_location_failed) + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                MLog.e("AmapErr", errText);
                location_errInfo_text.setVisibility(View.VISIBLE);
                location_errInfo_text.setText(errText);
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        // A client is created only when none exists, so repeated activate calls do not start a
        // second one; deactivate nulls it so the next activation builds a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();// 启动定位
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Only reverse geocoding is requested in this class, so forward results need no handling.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 反轉地理位置
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // The address is stored on markAml so that clickDelivery returns it with the tapped
        // coordinates. A failed lookup (rCode other than 1000) comes without a result, and the
        // point is then marked and sent without an address.
        String address = result != null && result.getRegeocodeAddress() != null ? result.getRegeocodeAddress().getFormatAddress() : null;
        MarkerOptions mark = new MarkerOptions();
        mark.position(latLng);
        mark.title(getString(com.drarezo.imres.R.string.mc_title_location_now));
        mark.snippet(address);
        // The marker is draggable, and its info window opens right away with the title and
        // address.
        mark.icon(BitmapDescriptorFactory.fromResource(com.drarezo.imres.R.drawable.ic_mark_location)).draggable(true);
        Marker markpositon = aMap.addMarker(mark);
        markpositon.showInfoWindow();
        markAml.setAddress(address);
    }


    /**
     * Prefers the tapped point over the last fix. If neither exists, the empty intent still goes
     * back with RESULT_OK, and the caller receives no latitude extra.
     */
    public void clickDelivery() {
        Intent intent = new Intent();
        if (markAml != null) {
            intent.putExtra("latitude", markAml.getLatitude());
            intent.putExtra("longitude", markAml.getLongitude());
            intent.putExtra("address", markAml.getAddress());
        } else if (aml != null) {
            intent.putExtra("latitude", aml.getLatitude());
            intent.putExtra("longitude", aml.getLongitude());
            intent.putExtra("address", aml.getAddress());
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
