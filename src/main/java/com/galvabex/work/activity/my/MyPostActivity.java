/*
 * Shows the posts of the uid stored in the "user" preferences in a swipe-to-refresh list and keeps
 * that list in step with post changes made elsewhere in the app. onCreate builds the layout and a
 * PostAdapter, wrapped in MyRecyclerViewAdapter, over the shared mPostList. It then hands the
 * views, the USER_POST_PUBLISH endpoint and a uid query argument to the inherited machinery before
 * calling init(). JSON replies arrive through initRecyclerView, which reconciles the whole list by
 * position, and addRecyclerView, which appends a page. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, calls refresh() when a post is published, updated or deleted.
 */
package com.galvabex.work.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeActivity;
import com.galvabex.work.activity.forum.PostAdapter;
import com.galvabex.work.activity.forum.PostPublishActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.custom.LoginOnClickListener;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.PostListRet;
import com.galvabex.work.util.SharePreferenceUtil;
import com.galvabex.work.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class MyPostActivity extends BaseSwipeActivity{
    /**
     * Backing list shared with the PostAdapter; every change to it here is paired with the
     * matching notify call on mAdapter so the rows and the data stay aligned.
     */
    private List<Post> mPostList = new ArrayList<Post>();
    private MyRecyclerViewAdapter mAdapter;
    private String mUid;
    /**
     * Each of the three registered actions leads to the same refresh(); actions missing from the
     * IntentFilter in onCreate never reach this receiver, so a new case here also needs an
     * addAction there.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()){
                case "POST_PUBLISH":
                    refresh();
                    break;
                case "POST_UPDATE":
                    refresh();
                    break;
                case "POST_DELETE":
                    refresh();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_post);
        //创建IntentFilter，设置接收广播的类型
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("POST_PUBLISH");
        intentFilter.addAction("POST_UPDATE");
        intentFilter.addAction("POST_DELETE");
        //动态注册局部广播接收者
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        // The receiver stays registered until onDestroy unregisters it; dropping that pairing
        // would keep the receiver, and through it this activity, referenced after the screen
        // closes.
        localBroadcastManager.registerReceiver(mReceiver,intentFilter);
        initHead();
        //布局
        MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        myRefreshLayout.setEmptyStr(getString(R.string.my_post_empty));

        MyRecyclerView myRecyclerView = (MyRecyclerView)findViewById(R.id.rv_post_list);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        myRecyclerView.setLayoutManager(layoutManager);
        // The adapter is built over mPostList itself rather than a copy, which is why
        // initRecyclerView and addRecyclerView mutate mPostList in place and then notify mAdapter.
        mAdapter = new MyRecyclerViewAdapter(this, new PostAdapter(this, mPostList));
        myRecyclerView.setAdapter(mAdapter);

        //设置分割线
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float scale = dm.density;
        // Converts 10 dp to pixels for the gap between items, e.g. density 2.0 gives 20 px and
        // density 1.5 gives 15 px; the cast truncates any fraction.
        int space = (int) (10 * scale);
        SpaceItemDecoration decoration = new SpaceItemDecoration(space);
        myRecyclerView.addItemDecoration(decoration);
        // The views, endpoint and query argument are all handed to the base class before init()
        // runs at the end of onCreate.
        super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
        super.setUrlApi(ApiConf.USER_POST_PUBLISH);
        mUid = SharePreferenceUtil.getInstance(this,"user").getUid();
        // The argument is built as "postuid=" plus the stored uid, e.g. uid 123 gives
        // "postuid=123".
        super.setUrlArg("postuid="+mUid);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销局部广播接收者
        LocalBroadcastManager localBroadcastManager=LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private void initHead() {
        IconTextView newPostIcon = (IconTextView)findViewById(R.id.new_post);
        newPostIcon.setVisibility(View.VISIBLE);
        // Only the click callback is overridden here; it opens the publishing screen, and a
        // successful publish is picked up later through the POST_PUBLISH broadcast.
        newPostIcon.setOnClickListener(new LoginOnClickListener() {
            @Override
            public void click(View v) {
                Intent intent = new Intent(MyPostActivity.this, PostPublishActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initRecyclerView(String jsonData) {
        // Reconciles the fresh list with mPostList position by position instead of replacing it,
        // so only rows that actually differ are rebound. Example: old keys [A,B,C], new keys
        // [A,D]: index 0 matches and is skipped, index 1 becomes D with notifyItemChanged(1), then
        // the trim below removes index 2.
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData,PostListRet.class);

        List<Post> newPostList = postListRet.getPostList();
        Post newPost;
        Post oldPost;
        for (int i=0;i<newPostList.size();i++){
            newPost = newPostList.get(i);
            if (i<mPostList.size()){
                oldPost = mPostList.get(i);
                // Same key at the same position counts as unchanged, so that row is neither
                // replaced nor rebound.
                if (oldPost.getKey().equals(newPost.getKey())){
                    continue;
                }
                mPostList.set(i,newPost);
                mAdapter.notifyItemChanged(i);
            }else {
                // Here i equals mPostList.size(), so this insert is an append at the end.
                mPostList.add(i,newPost);
                mAdapter.notifyItemInserted(i);
            }
        }
        //刷新的数据减少时，删除多余的旧数据
        int oldSize = mPostList.size();
        int newSize = newPostList.size();
        if(oldSize>newSize){
            // Removal runs from the last index down so each remaining index stays valid; with 5
            // old and 3 new items it removes index 4, then index 3.
            for(int i=oldSize-1;i>=newSize;i--){
                mPostList.remove(i);
                mAdapter.notifyItemRemoved(i);
            }
        }
    }
    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData,PostListRet.class);

        // The start position is taken before appending so the inserted range covers exactly the
        // new rows, e.g. 20 existing and 10 new notify positions 20 to 29.
        int positionStart = mPostList.size();
        int itemCount = postListRet.getPostList().size();

        for (int i=0;i<postListRet.getPostList().size();i++){
            mPostList.add(postListRet.getPostList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart,itemCount);
    }
}
