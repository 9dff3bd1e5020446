/*
 * Shows the list of provinces, using the base swipe activity with both pull-to-refresh and
 * load-more turned off and the province list API as its URL. The JSON passed to initRecyclerView
 * is parsed into mProvinceList, the same list the adapter reads, and the adapter is then told to
 * redraw. Tapping a province goes on to the city list through the adapter. The activity closes
 * itself when a DISTRICT_SELECTED broadcast arrives locally, so after a final choice the user does
 * not land back on this list.
 */
package com.galvabex.work.activity.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Province;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 省列表
 */
public class ProvinceActivity extends BaseSwipeActivity{
	
	/**
	 * The same list object is handed to the adapter, so items added here appear once
	 * notifyDataSetChanged is called.
	 */
	private ArrayList<Province> mProvinceList = new ArrayList<Province>();
	private ProvinceAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_province);
		
		//下拉刷新控件
		MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)findViewById(R.id.swiperefresh);
		//设置空为文字
		myRefreshLayout.setEmptyStr(getString(R.string.province_list_empty));
		//省列表控件
		MyRecyclerView myRecyclerView = (MyRecyclerView)findViewById(R.id.province_list);
    	// A vertical linear layout shows one province per row.
    	myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new ProvinceAdapter(this,mProvinceList);
        myRecyclerView.setAdapter(mAdapter);
        //下拉及加载
        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);    
        //设定获取地址
        super.setUrlApi(ApiConf.PROVINCE_LIST);
        //是否有下拉刷新(true)
        super.setRefreshFlag(false);
        //是否有加载(true)
        super.setLoadMoreFlag(false);
        //进行初始化
        init();
        
        // Registered in onCreate and unregistered in onDestroy; the two calls must stay paired so
        // no receiver outlives the activity.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DISTRICT_SELECTED"); 
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    
	    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
	    localBroadcastManager.unregisterReceiver(mReceiver);
	}
	
	/**
	 * As a field initializer this is set before onCreate runs, so it is non-null when registered.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String intentActionName = intent.getAction();
	        switch (intentActionName) {
	        case "DISTRICT_SELECTED" :
	            finish();
	            break;
	        }
	    }
	};
	
	@Override
	public void initRecyclerView(String jsonData) {
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// A reply without "provinceList" throws here; the catch leaves the list empty and
			// nothing is redrawn.
			JSONArray jsonProvinceArray = jsonObj.getJSONArray("provinceList");
			for (int i = 0; i < jsonProvinceArray.length(); i++) {
				Province province = new Province();
				JSONObject jsonObject = (JSONObject) jsonProvinceArray.get(i);
				province.parse(jsonObject);
				// Items are appended without clearing, so the list grows with each call.
				mProvinceList.add(province);
			}
			// If a bad element throws partway through, this redraw is skipped, though the
			// provinces already added stay in the list.
			mAdapter.notifyDataSetChanged();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
}
