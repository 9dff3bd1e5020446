/*
 * Shows the posts published by one user, whose uid and nick come in the intent, as a spaced list
 * with pull to refresh and load more. BaseSwipeActivity loads ApiConf.USER_POST_PUBLISH with a
 * postuid argument. It returns the JSON through initRecyclerView for a fresh load and
 * addRecyclerView for later pages, and both edit mPostList, the list PostAdapter draws. After each
 * load-more reply, loadMoreComplete checks isFriend; for a non-friend it adds a footer and turns
 * load more off. A POST_UPDATE broadcast, received between onCreate and onDestroy, triggers
 * refresh().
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
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.activity.forum.PostAdapter;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.PostListRet;
import com.galvabex.work.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PostActivity extends BaseSwipeActivity {

    private List<Post> mPostList = new ArrayList<>();
    private MyRecyclerViewAdapter mAdapter;
    /**
     * uid of the user whose posts are listed, sent to the server as the postuid argument.
     */
    private String mPostUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post);

        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("POST_UPDATE");
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(PostActivity.this);
        // Registered before the list is built and removed in onDestroy.
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        Intent intent = getIntent();
        mPostUid = intent.getStringExtra("uid");
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(intent.getStringExtra("nick"));

        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        myRefreshLayout.setIsLoading(false);
        MyRecyclerView myRecyclerView = (MyRecyclerView) findViewById(R.id.rv_post_list);

        //设置recyclerview显示格式，采用LinearLayout
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(layoutManager);

        mAdapter = new MyRecyclerViewAdapter(this, new PostAdapter(this, mPostList));
        myRecyclerView.setAdapter(mAdapter);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.density;

        //设置recyclerview的padding和item间留白效果
        SpaceItemDecoration decoration = new SpaceItemDecoration((int)(10 * scale));
        myRecyclerView.addItemDecoration(decoration);

        //为下拉刷新和滑倒底部加载绑定事件
        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.USER_POST_PUBLISH);
        // Narrows the request to the posts of the user named in the intent.
        super.setUrlArg("postuid=" + mPostUid);

        init();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        //注销广播
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(PostActivity.this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    @Override
    public void loadMoreComplete(String jsonData){
        // The "error" marker skips parsing entirely; the base class has already handled the
        // completion state and added the rows.
        super.loadMoreComplete(jsonData);
        // A reply without an isFriend field throws inside the try and is printed, so no footer is
        // added.
        if(!jsonData.equals("error")){
            try{
                JSONObject object = new JSONObject(jsonData);
                boolean isFriend = object.getBoolean("isFriend");
                // For someone who is not a friend, a footer is appended and further loading is
                // switched off.
                if(!isFriend){
                    View view = LayoutInflater.from(this).inflate(R.layout.footer_post, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    float scale = dm.density;
                    // Margins are 10 dp above and 20 dp below, which at density 3.0 is 30 px and
                    // 60 px.
                    layoutParams.topMargin = (int) (10.0f * scale);
                    layoutParams.bottomMargin = (int) (20 * scale);
                    view.setLayoutParams(layoutParams);
                    mAdapter.addFooter(view);
                    super.setLoadMoreFlag(false);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void initRecyclerView(String jsonData){
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        List<Post> newPostList = postListRet.getPostList();
        for(int i = 0; i < newPostList.size(); i++){
            Post newPost = newPostList.get(i);
            if(i < mPostList.size()){
                Post oldPost = mPostList.get(i);
                if(!oldPost.getKey().equals(newPost.getKey())){
                    mPostList.set(i, newPost);
                    mAdapter.notifyItemChanged(i);
                }
            }else{
                mPostList.add(i, newPost);
                mAdapter.notifyItemInserted(i);
            }
        }

        int m = mPostList.size();
        int n = newPostList.size();
        if(m > n){
            // Removes from the end so earlier indexes stay valid while trimming.
            for(int i = m-1; i >= n; i--){
                mPostList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData){
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        // New posts start right after the current ones, so with 10 shown, a page of 10 is reported
        // from position 10.
        int positionStart = mPostList.size();
        int itemCount = postListRet.getPostList().size();
        for(int i = 0; i < postListRet.getPostList().size(); i++){
            mPostList.add(postListRet.getPostList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    //监听广播
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getAction()){
                case "POST_UPDATE":
                    PostActivity.this.refresh();
                    break;
                default:
                    break;
            }
        }
    };
}
