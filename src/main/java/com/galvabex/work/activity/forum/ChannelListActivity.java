/*
 * Lists all forum channels from the channel-list endpoint and keeps the list current. The
 * inherited BaseSwipeActivity flow delivers response JSON to initRecyclerView, which reconciles
 * mChannelList position by position against a fresh page, and to addRecyclerView, which appends
 * the next page. The list is shared with ChannelListAdapter through MyRecyclerViewAdapter, so each
 * change is paired with a notify call at the same index, with no header offset. Local broadcasts
 * for deleted or published posts trigger a reload.
 */
package com.galvabex.work.activity.forum;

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
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Channel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChannelListActivity extends BaseSwipeActivity {
    /**
     * ChannelListAdapter reads this instance directly, so every change here must be followed by a
     * notify on mRecyclerAdapter.
     */
    private List<Channel> mChannelList = new ArrayList<>();
    private MyRecyclerViewAdapter mRecyclerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_list);

        //刷新和更多
        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);

        //RecyclerView
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_all_channel_list);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerAdapter = new MyRecyclerViewAdapter(this, new ChannelListAdapter(this, mChannelList));
        myRecyclerView.setAdapter(mRecyclerAdapter);

        super.setRefreshAndMore(myRefreshLayout,myRecyclerView);

        //初始界面
        super.setUrlApi(ApiConf.CHANNEL_LIST);
        super.setNum(20);
        init();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("POST_DELETE");
        intentFilter.addAction("POST_PUBLISH");
        // Paired with the unregister in onDestroy.
        localBroadcastManager.registerReceiver(mReceiver,intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    //BroadcastReceiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "POST_DELETE":
                    refresh();
                    break;
                case "POST_PUBLISH":
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void initRecyclerView(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray array = jsonObject.getJSONArray("channelList");
            List<Channel> newChannelList = new ArrayList<>();
            // The whole array is parsed into a separate list first, so a malformed response throws
            // before mChannelList or the adapter is touched.
            for (int i = 0; i < array.length(); i++){
                Channel channel = new Channel();
                channel.parse((JSONObject) array.get(i));
                newChannelList.add(channel);
            }

            for (int i = 0; i < newChannelList.size(); i++){
                Channel newChannel = newChannelList.get(i);
                if (i < mChannelList.size()) {
                    Channel oldChannel = mChannelList.get(i);
                    // Same positional merge as in ChannelDetailActivity, without the header
                    // offset: old [A,B] and new [A,C,D] replace index 1 with C and insert D at
                    // index 2.
                    if (!oldChannel.getKey().equals(newChannel.getKey())) {
                        mChannelList.set(i, newChannel);
                        mRecyclerAdapter.notifyItemChanged(i);
                    }
                } else {
                    mChannelList.add(i, newChannel);
                    mRecyclerAdapter.notifyItemInserted(i);
                }
            }

            int oldSize = mChannelList.size();
            int newSize = newChannelList.size();
            if (oldSize > newSize){
                // Iterates from the end so the remaining indices stay valid while items are
                // removed.
                for (int j = oldSize - 1; j >= newSize; j--) {
                    mChannelList.remove(j);
                    mRecyclerAdapter.notifyItemRemoved(j);
                }
            }
        } catch (Exception ex) {
            // Any failure, including a missing "channelList" key, is only printed, and the screen
            // keeps what it showed before.
            ex.printStackTrace();
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray array = jsonObject.getJSONArray("channelList");
            // Taken before the loop: with 20 channels loaded and 20 more arriving, the insert
            // covers adapter positions 20 through 39.
            int positionStart = mChannelList.size();
            int itemCount = array.length();
            for (int i = 0; i < array.length(); i++){
                Channel channel = new Channel();
                channel.parse((JSONObject) array.get(i));
                mChannelList.add(channel);
            }

            mRecyclerAdapter.notifyItemRangeInserted(positionStart,itemCount);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
