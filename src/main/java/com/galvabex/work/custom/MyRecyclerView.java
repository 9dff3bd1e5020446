/*
 * A RecyclerView that pauses the shared image request queue while the list moves and restarts it
 * when scrolling stops. At rest, it asks a listener to load more once the last item is visible
 * after a downward scroll. onScrolled records the direction of the latest scroll step in
 * mIsSlidingToLast, and onScrollStateChanged reads it when the state turns idle.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

import com.android.volley.RequestQueue;
import com.galvabex.work.util.MyImageLoader;

public class MyRecyclerView extends RecyclerView {

    private boolean mIsSlidingToLast = false;
    private LoadMoreListener mLoadMoreListener;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // Stopping the queue on every non-idle state and starting it on idle means images load
        // only while the list is still.
        RequestQueue queue = MyImageLoader.getInstance(getContext()).getRuquestQueue();
        if (state == SCROLL_STATE_IDLE) {
            queue.start();
        } else {
            queue.stop();
        }

        // 当不滑动时
        if (state == RecyclerView.SCROLL_STATE_IDLE) {

            // 获取最后一个可见Item的位置
            int lastVisibleItem = 0;
            int totalItemCount = 0;

            // A linear manager counts a partly visible last item. For a staggered grid, the
            // largest completely visible position across all spans is used; for example, spans at
            // 17 and 19 with 20 items give 19, which equals 20 - 1 and triggers loading. Any other
            // manager leaves both values at 0, so the check fails.
            if (getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
                lastVisibleItem = manager.findLastVisibleItemPosition();
                totalItemCount = manager.getItemCount();
            } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) getLayoutManager();
                int[] lastPositions = manager.findLastCompletelyVisibleItemPositions(null);
                for (int i = 0; i < lastPositions.length; i++) {
                    if (lastPositions[i] > lastVisibleItem) {
                        lastVisibleItem = lastPositions[i];
                    }
                }
                totalItemCount = manager.getItemCount();
            }

            // 判断是否滚动到底部并且是向下滚动
            if (lastVisibleItem == (totalItemCount - 1) && mIsSlidingToLast) {
                loadMore();
            }
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // 当纵向滑动的距离大于0时，也就是向下滑动时，判断为true
        if (dy > 0) {
            mIsSlidingToLast = true;
        } else {
            mIsSlidingToLast = false;
        }
    }

    private void loadMore() {
        if (mLoadMoreListener != null) {
            mLoadMoreListener.onLoadMore();
        }
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }
}
