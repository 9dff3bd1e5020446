/*
 * Fragment counterpart of the paged-list base. The subclass wires a MySwipeRefreshLayout and
 * MyRecyclerView with setRefreshAndMore, sets the API path and optional arguments, then calls
 * init. Each of init, refresh and loadMore queues a GET through ActivityApiRequest tagged 0, 1 or
 * 2, and MyBaseHandler maps the tag to initComplete, refreshComplete or loadMoreComplete with the
 * reply string. The complete methods clear mIsLoading, pick the fail, swipe or empty view, and
 * pass the JSON to initRecyclerView or addRecyclerView, which are hooks left empty for subclasses.
 * mStart carries the page offset between these calls.
 */
package com.galvabex.work.activity;

import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.util.ActivityApiRequest;

import java.lang.ref.WeakReference;

public class BaseSwipeFragment extends BaseFragment {

    // 正在加载标记
    protected boolean mIsLoading = false;
    /**
     * Assigned in setRefreshAndMore. init, the complete methods and setRefreshFlag(false)
     * dereference these fields, so that call must come first.
     */
    protected MySwipeRefreshLayout mSwipeRefreshLayout;
    protected MyRecyclerView mRecyclerView;

    protected String mUrlApi;
    ActivityApiRequest mActivityApiRequest = ActivityApiRequest.getInstance(getContext());
    /**
     * Query prefix without '&': an empty value gives "start=0", while "uid=5" gives
     * "uid=5&start=0".
     */
    protected String mArg = "";
    /**
     * Controls only how far mStart moves per page; the request carries no count.
     */
    protected int mNum = 10;
    protected boolean mRefreshFlag = true;
    protected boolean mLoadMoreFlag = true;
    /**
     * Offset of the next page. Reset to 0 on init and on a refresh's first page, advanced by mNum
     * on load-more and taken back when that fails, so with mNum 10 the pages ask for start=0, 10,
     * 20.
     */
    private int mStart = 0;
    /**
     * Created during construction with the no-argument Handler constructor, so replies are handled
     * on the Looper of the thread that constructs the fragment.
     */
    protected MyBaseHandler mBaseHandler = new MyBaseHandler(this);

    protected void setRefreshAndMore(MySwipeRefreshLayout swipeRefreshLayout, MyRecyclerView recyclerView) {
        mSwipeRefreshLayout = swipeRefreshLayout;
        mRecyclerView = recyclerView;
        // 下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!mIsLoading) {
                    refresh();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
        // 上拉加载更多
        recyclerView.setLoadMoreListener(new MyRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more fires only when no request is pending and setLoadMoreFlag has not
                // turned it off.
                if (!mIsLoading && mLoadMoreFlag) {
                    loadMore();
                }
            }
        });
    }

    protected void setUrlApi(String urlApi) {
        mUrlApi = urlApi;
    }

    protected void setUrlArg(String arg) {
        mArg = arg;
    }

    protected void setNum(int num) {
        mNum = num;
    }

    protected void setRefreshFlag(boolean flag) {
        mRefreshFlag = flag;
        // Only the false case touches the layout; true just sets the flag.
        if (!mRefreshFlag) {
            mSwipeRefreshLayout.setEnabled(false);
        }
    }

    protected void setLoadMoreFlag(boolean flag) {
        mLoadMoreFlag = flag;
    }

    // 请求列表初始化
    public void init() {
        mIsLoading = true;
        mSwipeRefreshLayout.showLoadingView();
        this.mStart = 0;
        // After the reset this builds start=0, so the first page is fetched from the beginning.
        String arg = mArg + (mArg.length() == 0 ? "" : "&") + "start=" + mStart;
        mActivityApiRequest.addGetRequestQueue(ApiConf.api(mUrlApi, arg), 0, mBaseHandler);
    }

    public void initComplete(String jsonData) {
        mIsLoading = false;

        if (jsonData.equals("error")) {
            mSwipeRefreshLayout.showFailView();
            if (!mRefreshFlag) {
                mSwipeRefreshLayout.setEnabled(true);
            }
        } else {
            mSwipeRefreshLayout.showSwipeView();
            initRecyclerView(jsonData);

            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            // A non-null adapter left empty by initRecyclerView switches to the empty view; a null
            // adapter leaves the swipe view showing.
            if (adapter != null && adapter.getItemCount() == 0) {
                mSwipeRefreshLayout.showEmptyView();
            }
        }
    }

    // 下拉刷新
    public void refresh() {
        mIsLoading = true;
        // mStart stays until the first page has come, so a failed refresh loses no page.
        String arg = mArg + (mArg.length() == 0 ? "" : "&") + "start=0";
        mActivityApiRequest.addGetRequestQueue(ApiConf.api(mUrlApi, arg), 1, mBaseHandler);
    }

    public void refreshComplete(String jsonData) {
        mIsLoading = false;
        // The spinner stops for success and failure alike, before the view is chosen.
        mSwipeRefreshLayout.setRefreshing(false);

        if (jsonData.equals("error")) {
            mSwipeRefreshLayout.showFailView();
            if (!mRefreshFlag) {
                mSwipeRefreshLayout.setEnabled(true);
            }
        } else {
            mSwipeRefreshLayout.showSwipeView();
            // Example: after pages 0, 10 and 20, a successful refresh sets mStart to 0, so the
            // next loadMore asks for start=10.
            this.mStart = 0;
            initRecyclerView(jsonData);

            RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
            if (adapter != null && adapter.getItemCount() == 0) {
                mSwipeRefreshLayout.showEmptyView();
            }
        }
    }

    // 加载更多
    public void loadMore() {
        mIsLoading = true;
        // The offset advances before the reply comes back and is taken back if the request fails.
        this.mStart += mNum;
        // With mNum 10 and mStart at 10 before the call, this asks for start=20.
        String arg = mArg + (mArg.length() == 0 ? "" : "&") + "start=" + mStart;
        mActivityApiRequest.addGetRequestQueue(ApiConf.api(mUrlApi, arg), 2, mBaseHandler);

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Only a MyRecyclerViewAdapter has a footer (the header grids have none); it stays until
        // loadMoreComplete.
        if (adapter instanceof MyRecyclerViewAdapter) ((MyRecyclerViewAdapter) adapter).addFooter();
    }

    public void loadMoreComplete(String jsonData) {
        mIsLoading = false;

        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // The footer added by loadMore is removed before either outcome is handled.
        if (adapter instanceof MyRecyclerViewAdapter) ((MyRecyclerViewAdapter) adapter).removeFooter();

        if (jsonData.equals("error")) {
            mSwipeRefreshLayout.showFailView();
            // Undoes the advance from loadMore, so the same page is asked for next time.
            this.mStart -= mNum;
        } else {
            mSwipeRefreshLayout.showSwipeView();
            addRecyclerView(jsonData);
        }
    }


    // 初始化RecyclerView并设置适配器
    public void initRecyclerView(final String jsonData) {

    }

    // 加载更多追加数据
    public void addRecyclerView(final String jsonData) {

    }


    /**
     * Holds the fragment weakly so a late reply does not keep a destroyed fragment alive; a reply
     * that comes after the fragment has left its activity is dropped.
     */
    protected static class MyBaseHandler extends Handler {
        private final WeakReference<BaseSwipeFragment> mFragment;

        public MyBaseHandler(BaseSwipeFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mFragment.get() != null && mFragment.get().getActivity() != null) {
                // Unknown what codes fall through the switch and are ignored.
                switch (msg.what) {
                    case 0:
                        mFragment.get().initComplete((String) msg.obj);
                        break;
                    case 1:
                        mFragment.get().refreshComplete((String) msg.obj);
                        break;
                    case 2:
                        mFragment.get().loadMoreComplete((String) msg.obj);
                        break;
                }
            }
        }
    };
}
