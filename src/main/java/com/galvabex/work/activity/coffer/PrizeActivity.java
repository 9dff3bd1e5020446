/*
 * Shows the player's won prizes grouped by date in a swipe-refresh list whose endpoint is handed
 * to BaseSwipeActivity as ApiConf.PRIZE_LIST. onCreate wires layout and adapter, passes them and
 * the endpoint to the base class, then calls init(). initRecyclerView replaces the list with a
 * parsed reply while addRecyclerView appends one. A local receiver registered in onCreate and
 * removed in onDestroy reruns init() whenever PRIZE_RECEIVED arrives.
 */
package com.galvabex.work.activity.coffer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.MyPrizeListRet;
import com.galvabex.work.model.PrizeDate;

import java.util.ArrayList;
import java.util.List;

public class PrizeActivity extends BaseSwipeActivity {

	/**
	 * Shared by reference with PrizeAdapter, so changes here appear after the wrapper adapter is
	 * notified.
	 */
	private List<PrizeDate> mPrizeDateList = new ArrayList<PrizeDate>();
	private MyRecyclerViewAdapter mRecyclerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_prize);

		Button prizeIntro = (Button) findViewById(R.id.bt_prize_intro);
		prizeIntro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(PrizeActivity.this, PrizeIntroActivity.class);
				startActivity(intent);
			}
		});

		// Registered before the first load so a PRIZE_RECEIVED sent while the screen is open
		// triggers a reload.
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("PRIZE_RECEIVED");
		localBroadcastManager.registerReceiver(mReceiver, intentFilter);

		MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
		myRefreshLayout.setEmptyStr( getString(R.string.my_prize_empty) );

		MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_prize_list);
		myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		// PrizeAdapter is wrapped in MyRecyclerViewAdapter, and notifications go to the wrapper.
		mRecyclerAdapter = new MyRecyclerViewAdapter(this, new PrizeAdapter(this, mPrizeDateList));
		myRecyclerView.setAdapter(mRecyclerAdapter);

		// Refresh layout and list must be handed over before the endpoint is set and init() runs.
		super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
		super.setUrlApi(ApiConf.PRIZE_LIST);

		init();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		localBroadcastManager.unregisterReceiver(mReceiver);
	}


	@Override
	public void initRecyclerView(String jsonData) {
		// Clearing first makes a fresh load replace the list instead of adding duplicates.
		mPrizeDateList.clear();
		addRecyclerView(jsonData);
	}

	@Override
	public void addRecyclerView(String jsonData) {

		Gson gson = new Gson();
		// Reply is parsed with Gson into MyPrizeListRet, and its groups are appended in server
		// order.
		MyPrizeListRet result = gson.fromJson(jsonData, MyPrizeListRet.class);
		List<PrizeDate> prizeDates = result.getPrizeList();
		for (int i = 0; i < prizeDates.size(); i++) {
			mPrizeDateList.add(prizeDates.get(i));
		}
		// Whole-list refresh, as the appended range is not tracked.
		mRecyclerAdapter.notifyDataSetChanged();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only PRIZE_RECEIVED is acted on; other actions fall through.
			switch ( intent.getAction() ) {
				case "PRIZE_RECEIVED":
					init();
					break;
			}
		}
	};


}
