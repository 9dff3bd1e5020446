/*
 * Shows the user's saved jobs in a swipe-refresh list, backed by MyCollectAdapter wrapped in
 * MyRecyclerViewAdapter; both work on the same mCollectList. The base swipe fragment is given the
 * layout, the list and the USER_JOB_COLLECT endpoint. initRecyclerView takes reply JSON and
 * reconciles the whole list, while addRecyclerView appends a page of rows. A local receiver
 * removes a row when MyCollectAdapter broadcasts a completed uncollect. It is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.galvabex.work.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Collect;
import com.galvabex.work.model.CollectRet;

import java.util.ArrayList;
import java.util.List;

/**
 * 我收藏的职位界面
 */
public class MyCollectFragment extends BaseSwipeFragment {

    private View mFragmentView;
    /**
     * The single list that both adapters read; every change to it here is followed by a notify
     * call on the wrapper, so the rows stay in step.
     */
    private List<Collect> mCollectList = new ArrayList<Collect>();
    private MyRecyclerViewAdapter mRecyclerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and reused when the fragment's view is rebuilt, so setup
        // runs only the first time; the receiver is registered with each view.
        if (mFragmentView == null) {

            // Inflated without a parent so that the cached view can be handed back on later calls.
            mFragmentView = inflater.inflate(R.layout.fragment_my_collect, null);

            MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) mFragmentView.findViewById(R.id.swiperefresh);
            myRefreshLayout.setEmptyStr(getString(R.string.my_collect_empty));

            MyRecyclerView myRecyclerView = (MyRecyclerView) mFragmentView.findViewById(R.id.rv_collectlist);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            myRecyclerView.setLayoutManager(linearLayoutManager);

            // Change notifications in this fragment go to this wrapper, not to MyCollectAdapter
            // directly.
            mRecyclerAdapter = new MyRecyclerViewAdapter(getActivity(), new MyCollectAdapter(getActivity(), mCollectList));
            myRecyclerView.setAdapter(mRecyclerAdapter);
            super.setRefreshAndMore(myRefreshLayout, myRecyclerView);

            super.setUrlApi(ApiConf.USER_JOB_COLLECT);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CANCLE_COLLECT_COMPLETE");
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        init();

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with the registration in onCreateView.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        localBroadcastManager.unregisterReceiver(mReceiver);

        // The cached view is detached from its old parent so the next onCreateView can return it
        // again, because a view that still has a parent cannot be added elsewhere.
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        CollectRet collectRet = gson.fromJson(jsonData, CollectRet.class);
        List<Collect> newCollectList = collectRet.getCollectList();
        Collect newCollect;
        Collect oldCollect;

        // 重新加载数据, 若内容变化, 则更改
        for (int i=0; i<newCollectList.size(); i++) {
            newCollect = newCollectList.get(i);
            if (i < mCollectList.size()) {
                oldCollect = mCollectList.get(i);
                // Rows are matched by index and compared by key, and equal keys keep the old
                // object with no notification. For example, old keys A, B, C against new keys A,
                // D, C change only index 1.
                if (!oldCollect.getKey().equals(newCollect.getKey())) {
                    mCollectList.set(i, newCollect);
                    mRecyclerAdapter.notifyItemChanged(i);
                }

            }
            else {
                // Indexes past the old size are new rows; at this point i equals the list size, so
                // add(i, ...) appends.
                mCollectList.add(i, newCollect);
                mRecyclerAdapter.notifyItemInserted(i);
            }
        }

        // 若删除了几个内容, 则删除
        int oldSize = mCollectList.size();
        int newSize = newCollectList.size();
        if (oldSize > newSize) {
            // Removal walks down from the end so each index stays valid: an old size of 5 and a
            // new size of 3 remove index 4, then index 3.
            for (int j=oldSize-1; j>=newSize; j--) {
                mCollectList.remove(j);
                mRecyclerAdapter.notifyItemRemoved(j);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        CollectRet collectRet = gson.fromJson(jsonData, CollectRet.class);
        List<Collect> collectList = collectRet.getCollectList();

        // The new page goes after the existing rows: with 10 rows and 5 new ones, positions 10 to
        // 14 are reported as inserted.
        int positionStart = mCollectList.size();
        int itemCount = collectList.size();
        for (int i=0; i<itemCount; i++) {
            mCollectList.add(collectList.get(i));
        }
        mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * 处理各种广播事件
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "CANCLE_COLLECT_COMPLETE":
                    // The position is the one MyCollectAdapter put in its broadcast; the row is
                    // removed here, and the wrapper is told about the same index.
                    int position = intent.getIntExtra("position", -1);
                    mCollectList.remove(position);
                    mRecyclerAdapter.notifyItemRemoved(position);
                    break;
            }
        }
    };
}
