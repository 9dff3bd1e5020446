/*
 * Lists system notices with BaseSwipeActivity's pull-to-refresh and load-more, fetching from
 * SYSTEM_NOTICE_LIST. The base class hands the response JSON to initRecyclerView, which updates
 * mSystemNoticeList position by position against a fresh page. It also hands JSON to
 * addRecyclerView, which appends a page to the end. Each change is followed by a matching notify
 * call on the wrapping adapter.
 */
package com.galvabex.work.activity.notice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.SystemNotice;
import com.galvabex.work.model.SystemNoticeRet;

import java.util.ArrayList;
import java.util.List;

public class NoticeSystemActivity extends BaseSwipeActivity{

	private MyRecyclerViewAdapter mRecyclerAdapter;
	private List<SystemNotice> mSystemNoticeList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_notice);
		MySwipeRefreshLayout myRefreshLayout=(MySwipeRefreshLayout)findViewById(R.id.swiperefresh);
		myRefreshLayout.setEmptyStr(getString(R.string.system_notice_empty));
		MyRecyclerView myRecyclerView = (MyRecyclerView) this.findViewById(R.id.rv_noticelist);
		myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// NoticeSystemAdapter shares the mSystemNoticeList instance, so edits here become visible
		// after the notify calls on mRecyclerAdapter.
		mRecyclerAdapter = new MyRecyclerViewAdapter(this, new NoticeSystemAdapter(this,mSystemNoticeList));
		myRecyclerView.setAdapter(mRecyclerAdapter);

		// Views and the API URL must be configured on the base class before init() begins the
		// first load.
		super.setRefreshAndMore(myRefreshLayout,myRecyclerView);
		super.setUrlApi(ApiConf.SYSTEM_NOTICE_LIST);
		init();
	}

	@Override
	public void initRecyclerView(String jsonData) {
		Gson gson = new Gson();
		SystemNoticeRet noticeRet = gson.fromJson(jsonData, SystemNoticeRet.class);
		List<SystemNotice> newNoticeList = noticeRet.getNoticeList();
		// Rows are matched by index, not by key search. An equal key at the same index leaves the
		// row untouched, a different key replaces it, and new entries beyond the old size are
		// inserted. Old [p,q] and new [p,r,s] change row 1 and insert row 2.
		for (int i = 0; i < newNoticeList.size(); i++) {
			SystemNotice newNotice=newNoticeList.get(i);
			if (i < mSystemNoticeList.size()) {
				SystemNotice oldNotice = mSystemNoticeList.get(i);
				if (!oldNotice.getKey().equals(newNotice.getKey())) {
					mSystemNoticeList.set(i, newNotice);
					mRecyclerAdapter.notifyItemChanged(i);
				}
			} else {
				mSystemNoticeList.add(i, newNotice);
				mRecyclerAdapter.notifyItemInserted(i);

			}
		}

		int oldSize = mSystemNoticeList.size();
		int newSize = newNoticeList.size();
		if (oldSize > newSize) {
			// Trailing rows the new page no longer has are removed last to first, so every removal
			// index stays valid.
			for (int i = oldSize - 1; i >= newSize; i--) {
				mSystemNoticeList.remove(i);
				mRecyclerAdapter.notifyItemRemoved(i);
			}
		}
	}
	
	@Override
	public void addRecyclerView(String jsonData) {
		Gson gson = new Gson();
		SystemNoticeRet noticeRet = gson.fromJson(jsonData, SystemNoticeRet.class);
		List<SystemNotice> noticeList = noticeRet.getNoticeList();
		// Appends after the current last row: with 15 rows and 5 fetched, positions 15 to 19 are
		// reported in one range.
		int positionStart = mSystemNoticeList.size();
		int itemCount = noticeList.size();
		for (int i = 0; i < itemCount; i++) {
			mSystemNoticeList.add(noticeList.get(i));
		}
		mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
	}
}
