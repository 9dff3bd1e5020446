/*
 * Shows a friend list under a tappable header that opens FriendRequestActivity and carries a
 * pending-request badge. BaseSwipeActivity is given the refresh layout, the list and
 * ApiConf.FRIEND_LIST, and init() starts the load. The JSON comes back through initRecyclerView
 * for a fresh load and addRecyclerView for appended pages. Both edit mFriendList, the same list
 * FriendAdapter reads, then notify mAdapter with positions shifted by one for the header. Local
 * broadcasts from other screens refresh the badge, reload the list, insert an accepted friend or
 * close the screen, and the receiver lives from onCreate to onDestroy.
 */
package com.galvabex.work.activity.friend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.FriendListRet;
import com.galvabex.work.model.User;
import com.galvabex.work.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendActivity extends BaseSwipeActivity {

    private MyRecyclerViewAdapter mAdapter;
    /**
     * Handed to FriendAdapter in onCreate and read by it directly, so every change here must be
     * followed by a matching notify call on mAdapter or the rows drift from the data.
     */
    private List<User> mFriendList = new ArrayList<>();
    /**
     * Kept so onRequestUpdate can find the badge inside it later; it must be inflated before
     * onRequestUpdate first runs.
     */
    private View mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_friendlist);

        //设置recyclerview显示格式，采用LinearLayout
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(layoutManager);

        // The friend adapter is wrapped so a header row can sit ahead of the friends.
        mAdapter = new MyRecyclerViewAdapter(this, new FriendAdapter(this, mFriendList));
        myRecyclerView.setAdapter(mAdapter);

        //设置header
        mHeader = getLayoutInflater().inflate(R.layout.header_friend, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(layoutParams);
        // Tapping the header opens the pending friend request screen.
        mHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FriendActivity.this, FriendRequestActivity.class);
                startActivity(intent);
            }

        });
        mAdapter.addHeader(mHeader);

        //为下拉刷新和滑倒底部加载绑定事件
        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.FRIEND_LIST);
        // Called only after mHeader exists, since it looks the badge up inside the header.
        onRequestUpdate();

        //注册广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(FriendActivity.this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("NOTICE_UPDATE");
        intentFilter.addAction("NOTE_UPDATE");
        intentFilter.addAction("ACCEPT_FRIEND_COMPLETE");
        intentFilter.addAction("FRIEND_DEL");
        // Registered here and removed in onDestroy, so broadcasts reach the list only while this
        // screen exists.
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        // Starts the first load, whose result arrives through initRecyclerView.
        init();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        //注销广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void initRecyclerView(String jsonData){
        Gson gson = new Gson();
        FriendListRet friendListRet = gson.fromJson(jsonData, FriendListRet.class);
        List<User> newFriendList = friendListRet.getFriendList();
        for(int i = 0; i < newFriendList.size(); i++){
            User newFriend = newFriendList.get(i);
            if(i < mFriendList.size()){
                User oldFriend = mFriendList.get(i);
                if(!oldFriend.getKey().equals(newFriend.getKey())){
                    mFriendList.set(i, newFriend);
                    // Adapter positions are list index plus one because the header added in
                    // onCreate comes first.
                    mAdapter.notifyItemChanged(i+1);
                }
            }else{
                mFriendList.add(i, newFriend);
                mAdapter.notifyItemInserted(i+1);
            }
        }

        int m = mFriendList.size();
        int n = newFriendList.size();
        if(m > n){
            // Removes from the end backwards so each index still points at the same item while
            // later ones go.
            for(int i = m-1; i >= n; i--){
                mFriendList.remove(i);
                mAdapter.notifyItemRemoved(i+1);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData){
        Gson gson = new Gson();
        FriendListRet friendListRet = gson.fromJson(jsonData, FriendListRet.class);
        // The plus one skips the header: with 10 friends shown, a page of 5 is reported as
        // inserted from position 11.
        int positionStart = mFriendList.size() + 1;
        int itemCount = friendListRet.getFriendList().size();
        for(int i = 0; i < friendListRet.getFriendList().size(); i++){
            mFriendList.add(friendListRet.getFriendList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Reads the pending request count kept in the "user" preferences and shows it on the header
     * badge, hiding the badge when the count is zero or below.
     */
    public void onRequestUpdate(){
        //读取好友请求数据
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "user");
        int requestNum = sharePreferenceUtil.getFriendRequestNum();

        TextView tvRequestNum = (TextView) mHeader.findViewById(R.id.friend_request_num);
        tvRequestNum.setText(String.format("%d", requestNum));
        if(requestNum > 0)
            tvRequestNum.setVisibility(View.VISIBLE);
        else
            tvRequestNum.setVisibility(View.GONE);
    }

    //监听广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // NOTICE_UPDATE only refreshes the badge, NOTE_UPDATE reloads the whole list so a
            // changed note shows, and FRIEND_DEL closes the screen.
            switch (intent.getAction()){
                case "NOTICE_UPDATE":
                    onRequestUpdate();
                    break;
                case "NOTE_UPDATE":
                    FriendActivity.this.init();
                    break;
                case "ACCEPT_FRIEND_COMPLETE":
                    // An accepted friend goes to the top of the list, which is adapter position 1,
                    // just under the header.
                    User user = (User)intent.getSerializableExtra("user");
                    mFriendList.add(0, user);
                    mAdapter.notifyItemInserted(1);
                    break;
                case "FRIEND_DEL":
                    FriendActivity.this.finish();
                default:
                    break;
            }
        }
    };
}
