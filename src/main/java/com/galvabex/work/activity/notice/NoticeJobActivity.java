/*
 * Lists job notices using the refresh and load-more behaviour of BaseSwipeActivity, with the list
 * URL set to JOB_NOTICE_LIST. Fetched JSON arrives in the two overrides. initRecyclerView brings
 * mJobNoticeList in line with a fresh first page by position. addRecyclerView appends a further
 * page. Both edit the list the adapter reads and then notify it of exactly what changed.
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
import com.galvabex.work.model.JobNotice;
import com.galvabex.work.model.JobNoticeRet;

import java.util.ArrayList;
import java.util.List;

public class NoticeJobActivity extends BaseSwipeActivity{

	private MyRecyclerViewAdapter mRecyclerAdapter;
	private List<JobNotice> mJobNoticeList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_job_notice);
		MySwipeRefreshLayout myRefreshLayout=(MySwipeRefreshLayout)findViewById(R.id.swiperefresh);
		myRefreshLayout.setEmptyStr(getString(R.string.job_notice_empty));
		MyRecyclerView myRecyclerView = (MyRecyclerView) this.findViewById(R.id.rv_job_message_list);
		myRecyclerView.setLayoutManager(new LinearLayoutManager(this));

		// NoticeJobAdapter reads mJobNoticeList directly, so changes to that list appear once the
		// wrapping adapter is notified.
		mRecyclerAdapter = new MyRecyclerViewAdapter(this, new NoticeJobAdapter(this,mJobNoticeList));
		myRecyclerView.setAdapter(mRecyclerAdapter);

		// The swipe views and API URL are handed to the base class before init() starts loading.
		super.setRefreshAndMore(myRefreshLayout,myRecyclerView);
		super.setUrlApi(ApiConf.JOB_NOTICE_LIST);
		init();
	}

	@Override
	public void initRecyclerView(String jsonData) {
		Gson gson = new Gson();
		JobNoticeRet noticeRet = gson.fromJson(jsonData, JobNoticeRet.class);
		List<JobNotice> newNoticeList = noticeRet.getNoticeList();
		// Compares keys at the same index: a differing key replaces that row, and indices past the
		// old size are inserted. Example: old keys [a,b,c], new [a,x] changes row 1 here and
		// removes row 2 below.
		for (int i = 0; i < newNoticeList.size(); i++) {
			JobNotice newNotice=newNoticeList.get(i);
			if (i < mJobNoticeList.size()) {
				JobNotice oldNotice = mJobNoticeList.get(i);
				if (!oldNotice.getKey().equals(newNotice.getKey())) {
					mJobNoticeList.set(i, newNotice);
					mRecyclerAdapter.notifyItemChanged(i);
				}
			} else {
				mJobNoticeList.add(i, newNotice);
				mRecyclerAdapter.notifyItemInserted(i);

			}
		}

		int oldSize = mJobNoticeList.size();
		int newSize = newNoticeList.size();
		if (oldSize > newSize) {
			// Removes from the end backwards so each notifyItemRemoved index still matches the
			// list at that moment.
			for (int i = oldSize - 1; i >= newSize; i--) {
				mJobNoticeList.remove(i);
				mRecyclerAdapter.notifyItemRemoved(i);
			}
		}
	}
	
	@Override
	public void addRecyclerView(String jsonData) {
		Gson gson = new Gson();
		JobNoticeRet noticeRet = gson.fromJson(jsonData, JobNoticeRet.class);
		List<JobNotice> noticeList = noticeRet.getNoticeList();
		// New rows start at the old size: 20 existing plus 10 fetched notifies the range 20 to 29.
		int positionStart = mJobNoticeList.size();
		int itemCount = noticeList.size();
		for (int i = 0; i < itemCount; i++) {
			mJobNoticeList.add(noticeList.get(i));
		}
		mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
	}
}
