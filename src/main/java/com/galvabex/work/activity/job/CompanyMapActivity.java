/*
 * Fetches one company by the id in the "companyid" extra and, on a successful reply, puts its name
 * and address in text views and centres the map on its position with a marker. The reply reaches
 * drawCompany through a handler that holds the activity only weakly. The map view follows the
 * activity lifecycle through the forwarded resume, pause and destroy calls.
 */
package com.galvabex.work.activity.job;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.model.Company;
import com.galvabex.work.util.ActivityApiRequest;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Map of one company: fetches the company by the "companyid" extra, centres on its position with
 * a marker, and shows its name and address.
 */
public class CompanyMapActivity extends BaseActivity {

	private MapView mMapView;
	private BaiduMap mBaiduMap;

	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView because the layout inflates the map view, which needs the SDK
		// initialised first.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_company_map);
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		String companyid = getIntent().getStringExtra("companyid");
		// Tagged 0, the what the handler checks before calling drawCompany.
		ActivityApiRequest.getInstance(this).addGetRequestQueue(
				ApiConf.api(ApiConf.COMPANY_DETAIL, "companyid=" + companyid), 0, mHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Forwarded so the map view releases its resources together with the activity.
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

	/**
	 * Only "ret" == 1 draws; any other reply or a parse failure leaves the screen as it is.
	 */
	private void drawCompany(String jsonData) {
		try {
			JSONObject object = new JSONObject(jsonData);
			if (object.getInt("ret") != 1) {
				return;
			}
			// The companyInfo object is mapped onto Company by Gson using its field names.
			Company company = new Gson().fromJson(object.getJSONObject("companyInfo").toString(), Company.class);
			((TextView) findViewById(R.id.title)).setText(company.getName());
			String addressStr = getString(R.string.company_address) + company.getAddress();
			((TextView) findViewById(R.id.address)).setText(addressStr);
			// The position is "longitude,latitude".
			String[] arr = company.getPos().split(",");
			// E.g. "116.40,39.90" gives arr[0] = 116.40 as longitude and arr[1] = 39.90 as
			// latitude, so LatLng(39.90, 116.40); a position without a comma throws and is caught,
			// after the texts are already set.
			LatLng point = new LatLng(Double.parseDouble(arr[1]), Double.parseDouble(arr[0]));
			MapStatus mapStatus = new MapStatus.Builder().target(point).zoom(16).build();
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
			// One marker is added per successful reply, drawn from the ico_marker drawable decoded
			// into a bitmap.
			mBaiduMap.addOverlay(new MarkerOptions().position(point).icon(
					BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ico_marker))));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private static class MyHandler extends Handler {

		private final WeakReference<CompanyMapActivity> mActivity;

		public MyHandler(CompanyMapActivity activity) {
			mActivity = new WeakReference<CompanyMapActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Ignored once the activity has been collected or for any other what.
			if (mActivity.get() != null && msg.what == 0) {
				mActivity.get().drawCompany((String) msg.obj);
			}
		}
	}
}
