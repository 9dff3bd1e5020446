/*
 * Lists the cities of the province named by the "quname" extra and saves the tapped city as one of
 * three user places chosen by "typeMod": 1 hometown, 2 current place, 3 wished work place. Loading
 * goes through the base swipe activity with refresh and load-more turned off, and initRecyclerView
 * replaces the list from the reply's "provinceList" array. A tap posts the place and its five-part
 * string to the user update API; on success both go to the matching "user" preferences, a
 * DISTRICT_SELECTED local broadcast goes out and the screen closes.
 */
package com.galvabex.work.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Province;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.SharePreferenceUtil;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 市列表：选中后保存家乡/现居地/期望工作地(typeMod 1/2/3)
 */
public class CityActivity extends BaseSwipeActivity {

	/**
	 * Indexed by typeMod minus 1, e.g. typeMod 2 updates "currentplace" and "currentplacestr".
	 */
	private static final String[] FIELDS = {"hometown", "currentplace", "wishplace"};
	private ArrayList<Province> mCityList = new ArrayList<Province>();
	private RecyclerView.Adapter mAdapter;
	private String mQuname;
	/**
	 * The province's type, written as the second part of the place string.
	 */
	private String mType;
	/**
	 * Defaults to 1 when the extra is missing; placeMod indexes FIELDS with it, so only 1 to 3
	 * work there.
	 */
	private int mTypeMod;
	/**
	 * Set by placeMod before the request and read by placeModComplete when the reply arrives.
	 */
	private String mPlace;
	private String mPlacestr;
	private MyHandler mHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city);

		mQuname = getIntent().getStringExtra("quname");
		mType = getIntent().getStringExtra("type");
		mTypeMod = getIntent().getIntExtra("typeMod", 1);

		MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
		myRefreshLayout.setEmptyStr(getString(R.string.province_list_empty));
		MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.city_list);
		myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mAdapter = new CityAdapter();
		myRecyclerView.setAdapter(mAdapter);

		super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
		super.setUrlApi(ApiConf.PROVINCE_LIST);
		try {
			// The province name is URL-encoded as UTF-8 for the query; if encoding throws, no
			// argument is set.
			super.setUrlArg("quname=" + URLEncoder.encode(mQuname, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.setRefreshFlag(false);
		super.setLoadMoreFlag(false);
		init();
	}

	@Override
	public void initRecyclerView(String jsonData) {
		try {
			JSONArray jsonArray = new JSONObject(jsonData).getJSONArray("provinceList");
			// Cleared first so a reply replaces the list; a parse error part-way leaves the cities
			// parsed so far, without a notify.
			mCityList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				Province city = new Province();
				city.parse(jsonArray.getJSONObject(i));
				mCityList.add(city);
			}
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * typeMod 2 and 3 pick the current and wished place strings; any other value falls back to the
	 * hometown string.
	 */
	private String getPlacestr() {
		SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
		if (mTypeMod == 2) {
			return sharePreferenceUtil.getCurrentplacestr();
		}
		return mTypeMod == 3 ? sharePreferenceUtil.getWishplacestr() : sharePreferenceUtil.getHometownstr();
	}

	/**
	 * E.g. province "P" of type "2" and city "C" give the place string "P_2_0_C_0".
	 */
	private void placeMod(Province city) {
		// The city's own type is the value saved for the place.
		mPlace = city.getType();
		// 5段：省_省type_0_市_0，StrUtil.getPlaceStr 取[0]省和[3]市
		mPlacestr = mQuname + "_" + mType + "_0_" + city.getName() + "_0";
		// With typeMod 1 the body carries hometown, hometownstr and uid, and the field name also
		// goes in the query.
		String field = FIELDS[mTypeMod - 1];
		Map<String, String> map = new HashMap<String, String>();
		map.put(field, mPlace);
		map.put(field + "str", mPlacestr);
		map.put("uid", SharePreferenceUtil.getInstance(this, "user").getUid());
		// Tagged 1, the what the handler checks before calling placeModComplete.
		ActivityApiRequest.getInstance(this).addPostRequestQueue(
				ApiConf.api(ApiConf.USER_INFO_UPDATE, "field=" + field), 1, mHandler, map);
	}

	private void placeModComplete(String obj) {
		try {
			// Any other ret, or a parse failure, leaves the preferences unchanged and the screen
			// open.
			if (new JSONObject(obj).getInt("ret") == 1) {
				SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
				// The else branch takes every typeMod other than 1 and 2.
				if (mTypeMod == 1) {
					sharePreferenceUtil.setHometown(mPlace);
					sharePreferenceUtil.setHometownstr(mPlacestr);
				} else if (mTypeMod == 2) {
					sharePreferenceUtil.setCurrentplace(mPlace);
					sharePreferenceUtil.setCurrentplacestr(mPlacestr);
				} else {
					sharePreferenceUtil.setWishplace(mPlace);
					sharePreferenceUtil.setWishplacestr(mPlacestr);
				}
				// Sent after saving, so listeners read the new place; finish then closes this
				// screen.
				Intent intent = new Intent();
				intent.setAction("DISTRICT_SELECTED");
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// View type 1 from getItemViewType picks the selected style; each layout's root must
			// be a TextView, since onBindViewHolder casts it.
			View view = LayoutInflater.from(CityActivity.this).inflate(
					viewType == 1 ? R.layout.item_place_selected : R.layout.item_place, parent, false);
			// An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
			return new RecyclerView.ViewHolder(view) {};
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			((TextView) holder.itemView).setText(mCityList.get(position).getName());
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					placeMod(mCityList.get(position));
				}
			});
		}

		@Override
		public int getItemCount() {
			return mCityList.size();
		}

		//已选的市用选中样式
		@Override
		public int getItemViewType(int position) {
			// Reads preferences on every call; e.g. a saved "P_2_0_C_0" has five parts, so a row
			// named C in province P gets type 1, while a string with fewer than five parts marks
			// no row.
			String[] strplace = getPlacestr().split("_");
			return strplace.length >= 5 && strplace[0].equals(mQuname)
					&& strplace[3].equals(mCityList.get(position).getName()) ? 1 : 0;
		}
	}

	private static class MyHandler extends Handler {
		private final WeakReference<CityActivity> mActivity;

		public MyHandler(CityActivity activity) {
			mActivity = new WeakReference<CityActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Only what 1, the tag of the update request, is passed on, and only while the
			// activity is still reachable.
			if (mActivity.get() != null && msg.what == 1) {
				mActivity.get().placeModComplete((String) msg.obj);
			}
		}
	}
}
