/*
 * Lets the user pick a place to attach to a post. The list starts with a "no location" row, gains
 * a city row once the location client reports a fix, and then gets one row for each nearby point
 * of interest from a reverse geocode of that fix. mPoiList is the same list PostLocationAdapter
 * draws, so rows are added here and the adapter is refreshed when the geocode result arrives. The
 * fix is also saved as "longitude,latitude" in the "job" preferences. Selecting a row and closing
 * the screen are handled in the adapter.
 */
package com.galvabex.work.activity.forum;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PostLocationActivity extends BaseSwipeActivity {
    private LocationClient mLocationClient;
    /**
     * Last fix with longitude first and then latitude, for example "120.15,30.28". Every row added
     * after a fix copies it.
     */
    private String mPosition = "";
    /**
     * Row 0 is the no-location entry, row 1 is the city and rows from 2 on are points of interest.
     * The adapter's click handler relies on this order.
     */
    private ArrayList<HashMap<String, String>> mPoiList = new ArrayList<>();
    private PostLocationAdapter mAdapter;
    private GeoCoder mGeoCoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 在使用 SDK 各组件之前初始化 context 信息，传入 ApplicationContext
        // 注意该方法要再 setContentView 方法之前实现
        SDKInitializer.initialize(getApplicationContext());

        setContentView(R.layout.activity_post_location);

        // Row 0 carries no coordinates and has no address key.
        HashMap<String, String> map = new HashMap<>();
        map.put("location", getString(R.string.no_location));
        map.put("pos","");
        mPoiList.add(map);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)findViewById(R.id.swiperefresh);
        MyRecyclerView myRecyclerView = (MyRecyclerView)findViewById(R.id.location_list);

        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new PostLocationAdapter(mPoiList);
        myRecyclerView.setAdapter(mAdapter);

        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setRefreshFlag(false);
        super.setLoadMoreFlag(false);

        getLocation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops and drops the client so that no more fixes arrive after the screen is hidden.
        if(mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
            mLocationClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The geocoder exists only after a fix has been received, so it stays null if none came.
        if(mGeoCoder !=null) {
            mGeoCoder.destroy();
        }
    }

    private void getLocation() {
        mLocationClient = new LocationClient(this);

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setPriority(LocationClientOption.NetWorkFirst);

        mLocationClient.setLocOption(option);

        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // The city row is added here but appears only when the reverse geocode result
                // calls notifyDataSetChanged.
                if(location != null) {
                    mPosition = location.getLongitude() + "," + location.getLatitude();
                    SharePreferenceUtil.getInstance(PostLocationActivity.this, "job").setPosition(mPosition);
                    mAdapter.setCity(location.getCity());

                    HashMap<String, String> map = new HashMap<>();
                    map.put("location", location.getCity());
                    map.put("pos", mPosition);
                    mPoiList.add(map);

                    // LatLng takes latitude first, the reverse of the order in mPosition.
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    reverseGeoCode(latLng);
                }
            }
        });

        mLocationClient.start();
    }

    private void reverseGeoCode(LatLng latLng) {
        // A new GeoCoder is created on every call, and the field keeps the latest one so onDestroy
        // can destroy it.
        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(geoCoderListener);

        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        mGeoCoder.reverseGeoCode(option);
    }

    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // getPoiList is null when the search finds nothing, and then only the city row is added.
            // Every point of interest gets the device position, not its own.
            List<PoiInfo> poiList = reverseGeoCodeResult.getPoiList();
            if (poiList == null) {
                poiList = new ArrayList<>();
            }
            for(PoiInfo poiInfo:poiList) {
                HashMap<String, String> map = new HashMap<>();
                map.put("location", poiInfo.name);
                // Only these rows get an address key, which makes the adapter show a second line.
                map.put("address", poiInfo.address);
                map.put("pos", mPosition);
                mPoiList.add(map);
            }
            mAdapter.notifyDataSetChanged();
        }
    };
}
