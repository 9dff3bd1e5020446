/*
 * Lists pending friend requests with pull to refresh and load more at the bottom, fed by
 * BaseSwipeActivity from ApiConf.FRIEND_REQUEST_LIST. The base class calls initRecyclerView with
 * the JSON of a fresh load and addRecyclerView with each later page. Both edit mRequestList, the
 * list FriendRequestAdapter draws. No header is added, so list indexes and adapter positions are
 * the same.
 */
package com.galvabex.work.activity.friend;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.FriendRequest;
import com.galvabex.work.model.FriendRequestListRet;

import java.util.ArrayList;
import java.util.List;

public class FriendRequestActivity extends BaseSwipeActivity {

    private List<FriendRequest> mRequestList = new ArrayList<>();
    private MyRecyclerViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_request);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // Text the refresh layout is given for the case where there are no requests.
        myRefreshLayout.setEmptyStr(getString(R.string.new_friend_empty));
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.friend_request_list);

        //设置recyclerview显示格式，采用LinearLayout
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new MyRecyclerViewAdapter(this, new FriendRequestAdapter(this, mRequestList));
        myRecyclerView.setAdapter(mAdapter);

        //为下拉刷新和滑倒底部加载绑定事件
        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.FRIEND_REQUEST_LIST);
        // The URL and the count of 20 are set before init() so the first request already uses
        // them.
        super.setNum(20);

        init();
    }

    @Override
    public void initRecyclerView(String jsonData){
        Gson gson = new Gson();
        FriendRequestListRet requestListRet = gson.fromJson(jsonData, FriendRequestListRet.class);
        List<FriendRequest> newRequestList = requestListRet.getRequestList();
        for(int i = 0; i < newRequestList.size(); i++){
            FriendRequest newRequest = newRequestList.get(i);
            if(i < mRequestList.size()){
                FriendRequest oldRequest = mRequestList.get(i);
                if(!oldRequest.getKey().equals(newRequest.getKey())){
                    mRequestList.set(i, newRequest);
                    mAdapter.notifyItemChanged(i);
                }
            }else{
                mRequestList.add(i, newRequest);
                mAdapter.notifyItemInserted(i);
            }
        }

        int m = mRequestList.size();
        int n = newRequestList.size();
        if(m > n){
            // Trims from the last index down so the indexes still to be removed stay valid.
            for(int i = m-1; i >= n; i--){
                mRequestList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData){
        Gson gson = new Gson();
        FriendRequestListRet requestListRet = gson.fromJson(jsonData, FriendRequestListRet.class);
        // Positions start at the current size, so with 20 requests shown, a page of 20 is reported
        // from position 20.
        int positionStart = mRequestList.size();
        int itemCount = requestListRet.getRequestList().size();
        for(int i = 0; i < requestListRet.getRequestList().size(); i++){
            mRequestList.add(requestListRet.getRequestList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }
}
