/*
 * Shows one forum post and its comments in a single RecyclerView, where adapter positions 0 to 2
 * belong to the post and the comment at list index i sits at position i + 3. Three requests go
 * through ActivityApiRequest: the first load, pull-to-refresh and load more, tagged with message
 * codes 0, 1 and 2. MyHandler routes each result by that code to initComplete, refreshComplete or
 * loadMoreComplete. mIsLoading is set when a request is queued and cleared when its result is
 * handled. A local "POST_COMMENT" broadcast scrolls the list to the comment area.
 */
package com.galvabex.work.activity.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.CommentInfo;
import com.galvabex.work.model.CommentListRet;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.PostDetailRet;
import com.galvabex.work.model.User;
import com.galvabex.work.util.ActivityApiRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PostDetailActivity extends BaseActivity {
    private MySwipeRefreshLayout mRefreshLayout;
    private MyRecyclerView mRecyclerView;
    /**
     * The adapter holds this same list instance, so every add, set or remove here must be followed
     * by the matching notify call at index + 3.
     */
    private List<CommentInfo> mCommentInfoList = new ArrayList<>();
    private PostDetailAdapter mRecyclerAdapter;
    /**
     * Set when any of the three requests is queued and cleared in its completion method; the
     * refresh and load-more listeners check it so that only one request is pending at a time.
     */
    private boolean mIsLoading = false;

    private Post mPost;
    private String mPostid;

    /**
     * Page size for load more; mStart is the offset sent as start= and moves in steps of mNum.
     */
    private int mNum = 10;
    private int mStart = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        // Hidden again in initComplete, whether the first load succeeds or fails.
        showLoadingView();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("POST_COMMENT");

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Must be paired with the unregisterReceiver call in onDestroy.
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);

        // Used in the URL of all three requests.
        mPostid = getIntent().getStringExtra("postid");

        mRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swiperefresh);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!mIsLoading) {
                    refresh();
                } else {
                    // A request is already pending, so the spinner is stopped at once and no
                    // second request is queued.
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });

        mRecyclerView = (MyRecyclerView) findViewById(R.id.comment_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        GoldFlowView layout = (GoldFlowView) findViewById(R.id.layout_post_detail);
        // The GoldFlowView is passed to the adapter and is not used elsewhere in this class.
        mRecyclerAdapter = new PostDetailAdapter(this, mCommentInfoList, layout);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mRecyclerView.setLoadMoreListener(new MyRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (!mIsLoading) {
                    loadMore();
                }
            }
        });

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    /**
     * 数据请求的3部分
     * 第一次加载，刷新，加载更多
     */
    private void init() {
        mIsLoading = true;
        // Resets the paging offset so the next load more asks for start=10.
        mStart = 0;
        ActivityApiRequest.getInstance(this)
                .addGetRequestQueue(ApiConf.api(ApiConf.FORUM_DETAIL,"postid=" + mPostid), 0, mHandler);
    }

    /**
     * 第一次加载数据请求数据结果
     * @param jsonData
     */
    private void initComplete(String jsonData) {
        hideLoadingView();
        // The request layer reports failure with the literal string "error" instead of JSON.
        if (jsonData.equals("error")) {
            mRefreshLayout.showFailView();
        } else {
            mRefreshLayout.showSwipeView();

            Gson gson = new Gson();
            PostDetailRet postDetailRet = gson.fromJson(jsonData, PostDetailRet.class);

            mPost = postDetailRet.getPostInfo();
            mRecyclerAdapter.setPost(mPost);

            // Positions 0 to 2 render the post itself, so they are redrawn after setPost.
            mRecyclerAdapter.notifyItemChanged(0);
            mRecyclerAdapter.notifyItemChanged(1);
            mRecyclerAdapter.notifyItemChanged(2);

            // Starting from an empty list, comment i is inserted at position i + 3, for example
            // the first comment at 3.
            for (int i = 0; i < mPost.getCommentList().size(); i++) {
                mCommentInfoList.add(mPost.getCommentList().get(i));
                mRecyclerAdapter.notifyItemInserted(i + 3);
            }
        }

        mIsLoading = false;

        // When opened from a comment tap, the list jumps to the comment area once data is shown.
        if (getIntent().getBooleanExtra("isCommentClick", false))
            scroll();
    }

    /**
     * 下拉刷新数据请求
     */
    private void refresh() {
        mIsLoading = true;
        ActivityApiRequest.getInstance(this)
                .addGetRequestQueue(ApiConf.api(ApiConf.FORUM_DETAIL,"postid=" + mPostid), 1, mHandler);
    }

    /**
     * 下拉刷新数据请求数据结果
     * @param jsonData
     */
    private void refreshComplete(String jsonData) {
        if (jsonData.equals("error")) {
            mRefreshLayout.showFailView();
        } else if (mPost == null) { // the first load failed: this reply is the first
            initComplete(jsonData);
        } else {
            mRefreshLayout.showSwipeView();
            // A successful refresh reloads the first page, so paging starts over from 0.
            mStart = 0;

            Gson gson = new Gson();
            PostDetailRet postDetailRet = gson.fromJson(jsonData, PostDetailRet.class);

            // Old values are read before mPost is replaced. Row 1 is redrawn only if the counts or
            // the like flag changed, and row 2 only if the like-user list changed, compared by its
            // toString.
            String oldLikeNum = mPost.getLikenum();
            String oldCommentNum = mPost.getCommentnum();
            String oldIsLike = mPost.getIsLike();
            List<User> oldUserList = mPost.getLikeUserList();

            Post post = postDetailRet.getPostInfo();

            String newLikeNum = post.getLikenum();
            String newCommentNum = post.getCommentnum();
            String newIsLike = post.getIsLike();
            List<User> newUserList = post.getLikeUserList();

            mPost = post;
            mRecyclerAdapter.setPost(mPost);

            // 帖子信息、点赞人列表更新
            if (!oldLikeNum.equals(newLikeNum)
                    || !oldCommentNum.equals(newCommentNum)
                    || !oldIsLike.equals(newIsLike)) {
                mRecyclerAdapter.notifyItemChanged(1);
            }
            if (!oldUserList.toString().equals(newUserList.toString())) {
                mRecyclerAdapter.notifyItemChanged(2);
            }

            // Diffs by index. At a shared index, a different thread_cid replaces the old comment.
            // New comments past the old size are appended. Old comments past the new size are
            // removed below. Example: after load more the list holds 20 comments and the refresh
            // returns 10, so indices 0 to 9 are compared and 10 to 19 are removed.
            for (int i = 0; i < mPost.getCommentList().size(); i++) {
                CommentInfo newComment = mPost.getCommentList().get(i);

                if (i < mCommentInfoList.size()) {
                    CommentInfo oldComment = mCommentInfoList.get(i);

                    // 更新修改了的comment
                    if (!oldComment.getThread_cid().equals(newComment.getThread_cid())) {
                        mCommentInfoList.set(i, newComment);
                        mRecyclerAdapter.notifyItemChanged(i + 3);
                    }
                } else {
                    // 最后添加新的comment到尾部
                    mCommentInfoList.add(i, newComment);
                    mRecyclerAdapter.notifyItemInserted(i + 3);
                }
            }

            int oldSize = mCommentInfoList.size();
            int newSize = mPost.getCommentList().size();

            if (oldSize > newSize) {
                // 最后remove比较新的content多出来的comment
                for (int j = oldSize - 1; j >= newSize; j--) {
                    mCommentInfoList.remove(j);
                    mRecyclerAdapter.notifyItemRemoved(j + 3);
                }
            }
         }

        mIsLoading = false;
        // Stops the pull-to-refresh spinner on every path, including failure.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * 加载更多数据请求
     */
    private void loadMore() {
        mIsLoading = true;
        // Moves the offset forward by one page before the request, e.g. 0 → 10 → 20. init() and a
        // successful refresh reset it to 0, a failed load more takes the step back.
        mStart += mNum;
        ActivityApiRequest.getInstance(this)
                .addGetRequestQueue(ApiConf.api(ApiConf.FORUM_COMMENT,"postid=" + mPostid + "&start=" + mStart), 2, mHandler);
    }

    /**
     * 加载更多数据请求数据结果加到RecyclerView中
     * @param jsonData
     */
    private void loadMoreComplete(String jsonData) {
        if (jsonData.equals("error")) {
            mRefreshLayout.showFailView();
            // Undoes the step taken in loadMore, so a retry asks for the same page again.
            mStart -= mNum;
        } else {
            mRefreshLayout.showSwipeView();
            addRecyclerView(jsonData);
        }
        mIsLoading = false;
    }

    /**
     * 直接上滚到评论区
     */
    private void scroll() {
        // Posting makes the scroll run in a later turn of the main loop instead of inside the
        // current callback. Position 2 is the last post row, just above the first comment.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(2);
            }
        });
    }

    /**
     * RecyclerView加载更多数据
     * @param jsonData
     */
    private void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        CommentListRet commentListRet = gson.fromJson(jsonData, CommentListRet.class);
        // Computed before adding, so with 10 comments already loaded the new range starts at
        // position 13, and a single range notify covers the whole page.
        int positionStart = mCommentInfoList.size() + 3;
        int itemCount = commentListRet.getCommentList().size();
        for (int i = 0; i < commentListRet.getCommentList().size(); i++) {
            mCommentInfoList.add(commentListRet.getCommentList().get(i));
        }

        mRecyclerAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * Static, with a weak reference, so queued result messages do not keep the activity alive.
     * Results that arrive after it has been collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PostDetailActivity> mActivity;

        public MyHandler(PostDetailActivity activity) {
            mActivity = new WeakReference<PostDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // The cases match the codes passed to addGetRequestQueue in init, refresh and
                // loadMore.
                switch (msg.what) {
                    // 首次加载页面
                    case 0:
                        mActivity.get().initComplete((String) msg.obj);
                        break;

                    // 刷新页面
                    case 1:
                        mActivity.get().refreshComplete((String) msg.obj);
                        break;

                    // 加载更多
                    case 2:
                        mActivity.get().loadMoreComplete((String) msg.obj);
                        break;

                    default:
                        break;
                }
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only "POST_COMMENT" is registered in onCreate, so the default branch is not reached
            // through that registration.
            switch (intent.getAction()) {
                case "POST_COMMENT":
                    scroll();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Created when the activity instance is constructed, so it exists before onCreate queues the
     * first request.
     */
    private MyHandler mHandler = new MyHandler(this);
}
