/*
 * Shows a map centred on a saved position and places one marker per company returned by a
 * nearby-jobs request; tapping a marker opens an info window with that company's logo, name and
 * address. initMap reads the saved position, centres the map on it and sends a GET request. The
 * response comes back through MyHandler as message 0, which calls setMarker. Position strings hold
 * longitude first and latitude second, separated by a comma. The MapView gets the activity's
 * resume, pause and destroy calls forwarded to it.
 */
package com.galvabex.work.activity.job;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.model.Company;
import com.galvabex.work.model.CompanyListRet;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;

public class JobNearbyActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so the SDK is initialised before the layout holding the
		// MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_job_nearby);
		initMap();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The map view has its own lifecycle, so each activity lifecycle callback is passed on to
		// it.
		mMapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// The "job" preferences supply the centre as a "longitude,latitude" string, which is used
		// both for the map centre and for the request.
		SharePreferenceUtil sharePreference = SharePreferenceUtil.getInstance(this, "job");
		String position = sharePreference.getPosition();
		setCenter(position);
		getData(position);
	}

	private void getData(String center) {
		// Request id 0 matches the only case in MyHandler.handleMessage. The position is appended
		// as is, e.g. "center=116.40,39.91".
		ActivityApiRequest.getInstance(this).addGetRequestQueue(ApiConf.api(ApiConf.JOB_NEARBY, "center=" + center), 0, mHandler);
	}

	/**
	 * 设置地图中心点
	 */
	private void setCenter(String center) {
		// arr[0] is longitude and arr[1] is latitude, while LatLng takes latitude first:
		// "116.40,39.91" becomes LatLng(39.91, 116.40), shown at zoom level 14.
		String[] arr = center.split(",");
		LatLng point = new LatLng(Double.parseDouble(arr[1]), Double.parseDouble(arr[0]));
		MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(14).build();
		MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		mBaiduMap.setMapStatus(mapStatusUpdate);
	}

	/**
	 * 设置公司标记
	 */
	private void setMarker(String jsonData) {
		Gson gson = new Gson();
		CompanyListRet companyListRet = gson.fromJson(jsonData, CompanyListRet.class);
		// One descriptor built from the marker drawable is shared by every marker added in the
		// loop.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ico_marker);
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
		for (int i = 0; i < companyListRet.getCompanyList().size(); i++) {
			Company company = companyListRet.getCompanyList().get(i);
			String[] arr = company.getPos().split(",");
			LatLng point = new LatLng(Double.parseDouble(arr[1]), Double.parseDouble(arr[0]));
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor);
			Marker marker = (Marker) mBaiduMap.addOverlay(option);
			// The company is stored in the marker's extra bundle under "company" so the click
			// listener can get it back from the tapped marker.
			Bundle bundle = new Bundle();
			bundle.putSerializable("company", company);
			marker.setExtraInfo(bundle);
		}
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				Company company = (Company) marker.getExtraInfo().get("company");
				// Returning true marks the click as handled once the info window is shown; false
				// leaves the click to the map's default handling.
				if (company != null) {
					infoWindow(company, marker);
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * 弹出窗口
	 *
	 */
	private void infoWindow(Company company, Marker marker) {
		View view = getLayoutInflater().inflate(R.layout.item_map_info, null);
		NetworkImageView logo = (NetworkImageView) view.findViewById(R.id.logo);
		logo.setDefaultImageResId(R.drawable.company_default);
		logo.setErrorImageResId(R.drawable.company_default);
		ImageLoader imageLoader = MyImageLoader.getInstance(this).getImageLoader();
		// The icon field is parsed as an integer; a value above zero loads iconurl, otherwise an
		// empty URL lets the view fall back to the default image.
		if (Integer.parseInt(company.getIcon()) > 0) {
			logo.setImageUrl(company.getIconurl(), imageLoader);
		} else {
			logo.setImageUrl("", imageLoader);
		}
		TextView name = (TextView) view.findViewById(R.id.name);
		// Uses the short name when it is non-empty and the full name otherwise.
		if (company.getShortname().equals("")) {
			name.setText(company.getName());
		} else {
			name.setText(company.getShortname());
		}
		TextView address = (TextView) view.findViewById(R.id.address);
		String addressStr = getString(R.string.company_address) + company.getAddress();
		address.setText(addressStr);
		LatLng ll = marker.getPosition();
		// The y offset of -70 lifts the window above the marker's anchor point.
		InfoWindow infoWindow = new InfoWindow(view, ll, -70);
		mBaiduMap.showInfoWindow(infoWindow);
	}

	/**
	 * Holds the activity only through a weak reference, so a late network response does not keep a
	 * destroyed activity alive; messages arriving after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {

		private final WeakReference<JobNearbyActivity> mActivity;

		public MyHandler(JobNearbyActivity activity) {
			mActivity = new WeakReference<JobNearbyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mActivity.get() != null) {
				switch (msg.what) {
					case 0:
						mActivity.get().setMarker((String) msg.obj);
						break;
				}
			}
		}

	}

}
