/*
 * Shows one forum channel: a header with the channel's icon, name and intro, above a list of its
 * posts. Both come from the channel-detail endpoint, queried with the channel id taken from the
 * launching intent. The inherited BaseSwipeActivity flow hands response JSON to three overrides.
 * initComplete reads the channel info and adds the header, initRecyclerView reconciles the post
 * list in place, and addRecyclerView appends a further page. mPostList is shared with PostAdapter,
 * which MyRecyclerViewAdapter wraps, so each list change is followed by a notify call whose
 * position is offset by one for the header; local broadcasts for published or deleted posts
 * trigger a reload.
 */
package com.galvabex.work.activity.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Channel;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.PostListRet;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChannelDetailActivity extends BaseSwipeActivity {
    /**
     * Same list instance the PostAdapter reads from; change it only together with a matching
     * notify call on mAdapter.
     */
    private List<Post> mPostList = new ArrayList<>();
    private Channel mChannel;
    private MyRecyclerViewAdapter mAdapter;
    private View mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_detail);
        initHead();
        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_post_list);
        myRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        GoldFlowView layout = (GoldFlowView) findViewById(R.id.layout_channel_post);
        PostAdapter postAdapter = new PostAdapter(this,mPostList,layout);
        mAdapter = new MyRecyclerViewAdapter(this,postAdapter);
        myRecyclerView.setAdapter(mAdapter);

        //设置item之间的间隔
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.density;
        // Converts 10 dp to pixels and truncates: density 2.0 gives 20 px, 1.5 gives 15, and 1.33
        // gives 13.
        int space = (int) (10 * scale);
        SpaceItemDecoration decoration = new SpaceItemDecoration(space);
        myRecyclerView.addItemDecoration(decoration);

        super.setRefreshAndMore(myRefreshLayout,myRecyclerView);

        super.setUrlApi(ApiConf.FORUM_CHANNEL_DETAIL);

        // The id comes from the extras that ChannelListAdapter puts on the intent; if the extra is
        // absent, string concatenation writes the literal text "null" into the argument.
        super.setUrlArg("channelid=" + getIntent().getStringExtra("channelid"));

        // Runs after the endpoint and argument are set, the same set-then-init order the other
        // list screens in this package use.
        init();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("POST_PUBLISH");  //发布成功
        intentFilter.addAction("POST_DELETE");  //删除成功
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity.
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
            // Only the two actions in the filter are delivered, and both lead to the same
            // inherited refresh().
            switch (intent.getAction()) {
                case "POST_PUBLISH":  //发布成功
                    refresh();
                    break;
                case "POST_DELETE":  //删除成功
                    refresh();
                    break;
                default:
                    break;
            }
        }
    };

    private void initHead(){
        //新建并发布帖子
        TextView newPostIcon = (TextView) findViewById(R.id.new_post);
        newPostIcon.setOnClickListener(new LoginOnClickListener() {
            @Override
            public void click(View v) {
                // Passes on the same name and channelid this screen was opened with, so the
                // publish screen gets this channel's details.
                Intent intent = new Intent(ChannelDetailActivity.this,PostPublishActivity.class);
                String name = getIntent().getStringExtra("name");
                String channelid = getIntent().getStringExtra("channelid");
                intent.putExtra("name",name);
                intent.putExtra("channelid",channelid);
                startActivity(intent);
            }
        });

        //设置title的名字
        String name = getIntent().getStringExtra("name");
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText(name);
    }

    @Override
    public void initComplete(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData,PostListRet.class);
        // The response is parsed here only for the channel info; initRecyclerView parses the same
        // JSON again for the posts.
        mChannel = postListRet.getChannelInfo();

        // The header is added before the JSON is passed on to the inherited implementation.
        addChannelInfo();

        super.initComplete(jsonData);
    }

    private void addChannelInfo(){
        // Inflated with a null parent, so the next lines set layout params explicitly to give the
        // header full width and its content height.
        mHeader = getLayoutInflater().inflate(R.layout.head_channel_detail,null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mHeader.setLayoutParams(layoutParams);
        mAdapter.addHeader(mHeader);

        CircleImageView ivIcon = (CircleImageView) mHeader.findViewById(R.id.icon);
        TextView tvTitle = (TextView) mHeader.findViewById(R.id.title);
        TextView tvIntro = (TextView) mHeader.findViewById(R.id.intro);

        ImageLoader loader = MyImageLoader.getInstance(this).getImageLoader();
        String icon = mChannel.getIcon();
        // TextUtils.isEmpty covers both null and empty, so a missing icon reaches the loader as an
        // empty string, never as null.
        if (TextUtils.isEmpty(icon)) {
            ivIcon.setImageUrl("",loader);
        } else {
            ivIcon.setImageUrl(icon, loader);
        }
        String title = mChannel.getName();
        tvTitle.setText(title);
        String intro = mChannel.getIntro();
        tvIntro.setText(intro);
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData,PostListRet.class);
        // Reconciles by position: a matching key at an index is left alone, a differing key
        // replaces the entry, and indices past the old end are appended. Example: old [A,B,C] and
        // new [A,D] set index 1 to D and notify adapter position 2; the trailing loop then removes
        // index 2 and notifies position 3.
        List<Post> newPostList = postListRet.getPostList();

        // adapter positions are shifted by one for the channel header
        for (int i = 0; i < newPostList.size(); i++){
            Post newPost = newPostList.get(i);
            if (i < mPostList.size()) {
                Post oldPost =  mPostList.get(i);

                // Reuse is decided by key alone, so a post whose key is unchanged is not rebound
                // even if its other fields differ.
                if (!oldPost.getKey().equals(newPost.getKey())) {
                    mPostList.set(i, newPost);
                    mAdapter.notifyItemChanged(i + 1);
                }
            } else {
                mPostList.add(i, newPost);
                mAdapter.notifyItemInserted(i + 1);
            }
        }

        // Measured after the merge loop, so this is the larger of the old and new lengths and
        // exceeds newSize only when the old list was longer.
        int oldSize = mPostList.size();
        int newSize = newPostList.size();
        if (oldSize > newSize){
            // Removes from the end backwards, so each index still names the intended item when it
            // is removed and notified.
            for (int j = oldSize - 1; j >= newSize; j--) {
                mPostList.remove(j);
                mAdapter.notifyItemRemoved(j + 1);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData,PostListRet.class);

        // Captured before appending: with 12 posts loaded and 10 arriving, rows go in at adapter
        // positions 13 through 22.
        int positionStart = mPostList.size();
        int itemCount = postListRet.getPostList().size();

        for (int i = 0; i < postListRet.getPostList().size(); i++){
            mPostList.add(postListRet.getPostList().get(i));
        }
        // An empty page gives itemCount zero, so the insert notifies nothing.
        mAdapter.notifyItemRangeInserted(positionStart + 1,itemCount);
    }
}
