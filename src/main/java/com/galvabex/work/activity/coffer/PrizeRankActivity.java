/*
 * Lists the prize ranking in a swipe-refresh list whose endpoint is handed to BaseSwipeActivity as
 * ApiConf.PRIZE_RANK_LIST. initRecyclerView merges a fresh reply into the existing list position
 * by position, notifying only changed, inserted or removed rows; addRecyclerView appends a further
 * page with one range notification.
 */
package com.galvabex.work.activity.coffer;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.PrizeRank;
import com.galvabex.work.model.PrizeRankRet;

import java.util.ArrayList;
import java.util.List;

public class PrizeRankActivity extends BaseSwipeActivity {

	private MyRecyclerViewAdapter mRecyclerAdapter;
	/**
	 * Shared by reference with PrizeRankAdapter; edits here must be followed by notify calls on
	 * the wrapper adapter.
	 */
	private List<PrizeRank> mPrizeRankList = new ArrayList<PrizeRank>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prize_rank);

		MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
		myRefreshLayout.setEmptyStr( getString(R.string.prize_rank_empty) );

		MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.prize_rank_list);
		myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		mRecyclerAdapter = new MyRecyclerViewAdapter(this, new PrizeRankAdapter(this, mPrizeRankList));
		myRecyclerView.setAdapter(mRecyclerAdapter);

		super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
		super.setUrlApi(ApiConf.PRIZE_RANK_LIST);

		init();

	}

	@Override
	public void initRecyclerView(String jsonData) {

		Gson gson = new Gson();
		// Reply is parsed with Gson into PrizeRankRet before merging.
		PrizeRankRet result = gson.fromJson(jsonData, PrizeRankRet.class);
		List<PrizeRank> newPrizeRankList = result.getPrizeRankList();

		for (int i = 0; i < newPrizeRankList.size(); i++) {

			PrizeRank newPrizeRank = newPrizeRankList.get(i);

			// Rows that exist in both lists are compared by key; equal keys, including two nulls,
			// leave the row untouched.
			if (i < mPrizeRankList.size()) {
				PrizeRank oldPrizeRank = mPrizeRankList.get( i );

				if (!TextUtils.equals( oldPrizeRank.getKey(), newPrizeRank.getKey() )) {
					mPrizeRankList.set(i, newPrizeRank);
					mRecyclerAdapter.notifyItemChanged( i );
				}
			} else {
				// Positions past the old end are appended one at a time, e.g. old 2 rows and new 4
				// insert rows 2 and 3.
				mPrizeRankList.add( i, newPrizeRank);
				mRecyclerAdapter.notifyItemInserted( i );
			}
		}

		// Taken after the loop, so this is the larger of the old and new sizes.
		int oldSize = mPrizeRankList.size();
		int newSize = newPrizeRankList.size();
		if (oldSize > newSize ) {
			// Removes from the end backward so the indices still to be removed stay valid, e.g.
			// old 5 and new 3 removes row 4, then row 3.
			for (int i = oldSize - 1; i >= newSize; i--) {
				mPrizeRankList.remove( i );
				mRecyclerAdapter.notifyItemRemoved( i );
			}
		}
	}

	@Override
	public void addRecyclerView(String jsonData) {
		Gson gson = new Gson();
		PrizeRankRet result = gson.fromJson(jsonData, PrizeRankRet.class);
		// Captured before appending so the range notification starts at the first new row.
		int positionStart = mPrizeRankList.size();
		int itemCount = result.getPrizeRankList().size();
		for (int i = 0; i < itemCount; i++) {
			mPrizeRankList.add( result.getPrizeRankList().get(i) );
		}
		mRecyclerAdapter.notifyItemRangeInserted( positionStart, itemCount);
	}
}
