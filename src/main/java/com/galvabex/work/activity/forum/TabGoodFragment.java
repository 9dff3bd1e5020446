/*
 * Shows the forum's featured post list in a swipe-to-refresh list, with a header row of channel
 * shortcuts and an optional image banner above it. onCreateView builds the view once and caches
 * it, wraps the post adapter in a header-capable adapter, and hands the refresh layout, list and
 * feed endpoint to the base class; init() runs on every call. Server responses come back through
 * the overridden callbacks: initComplete rebuilds the channel header, initRecyclerView merges a
 * fresh first page into mPostList in place, and addRecyclerView appends a further page. The banner
 * is fetched through a separate request queue whose reply reaches MyHandler with code 3, which
 * then sizes and shows the banner.
 */
package com.galvabex.work.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.IconTextView;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Channel;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.PostListRet;
import com.galvabex.work.util.ActivityApiRequest;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SharePreferenceUtil;
import com.galvabex.work.util.SpaceItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TabGoodFragment extends BaseSwipeFragment {

    /**
     * Backing list shared with PostAdapter, so it is changed in place and never reassigned; the
     * adapter reads the same instance.
     */
    private List<Post> mPostList = new ArrayList<>();
    private List<Channel> mChannelList = new ArrayList<>();
    /**
     * Root view kept across view recreations, so the layout, adapters and banner request are set
     * up only once per fragment instance.
     */
    private View mFragmentView;
    private View mHeader;
    private MyRecyclerViewAdapter mAdapter;
    private RelativeLayout mBanner;
    /**
     * Receives the replies of the requests queued with this handler; see MyHandler for which codes
     * are acted on.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls reuse the cached view, so only init() below runs again.
        if (mFragmentView == null) {

            mFragmentView = inflater.inflate(R.layout.fragment_good, null);

            MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) mFragmentView.findViewById(R.id.swiperefresh);
            MyRecyclerView myRecyclerView = (MyRecyclerView) mFragmentView.findViewById(R.id.rv_post_list);
            myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            GoldFlowView layout = (GoldFlowView) mFragmentView.findViewById(R.id.layout_good);
            PostAdapter postAdapter = new PostAdapter(getActivity(), mPostList, layout);
            // 给适配器添加头部和尾部视图
            mAdapter = new MyRecyclerViewAdapter(getActivity(), postAdapter);
            myRecyclerView.setAdapter(mAdapter);

            // 添加头部视图
            mHeader = LayoutInflater.from(getContext()).inflate(R.layout.head_good_post_head, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mHeader.setLayoutParams(layoutParams);
            // 更多分类按钮事件
            TextView tvMoreChannel = (TextView) mHeader.findViewById(R.id.more_channel);
            tvMoreChannel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), ChannelListActivity.class));
                }
            });

            // The header takes adapter position 0, so each post at list index i sits at adapter
            // position i + 1 in the callbacks below.
            mAdapter.addHeader(mHeader);

            // 添加分割线
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final float scale = dm.density;
            // Converts 10 dp to pixels; at a density of 3.0 this gives a 30 px gap between items.
            int space = (int)(10f * scale);
            SpaceItemDecoration decoration = new SpaceItemDecoration(space);
            myRecyclerView.addItemDecoration(decoration);

            super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
            super.setUrlApi(ApiConf.FORUM_GOOD);

            // The banner request is made only when the view is first built, not on later
            // recreations.
            this.initBanner();
        }

        // Runs on every view creation, after the base class has been given the refresh layout,
        // list and endpoint it needs.
        this.init();

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A view can have only one parent, so the cached view is detached here; otherwise adding
        // it to a new container on the next onCreateView would fail.
        if (mFragmentView != null) {
            ((ViewGroup)mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    @Override
    public void initComplete(String jsonData) {
        // The base class handles the response first; the channel header is then rebuilt from the
        // same JSON.
        super.initComplete(jsonData);

        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        // Replaces the channel list outright, so addChannelView below always draws the latest
        // response.
        mChannelList = postListRet.getChannelList();
        this.addChannelView();
    }

    @Override
    public void initRecyclerView(String jsonData) {

        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        List<Post> newPostList = postListRet.getPostList();
        for (int i = 0; i < newPostList.size(); i++) {
            Post newPost = newPostList.get(i);
            if (i < mPostList.size()) {
                Post oldPost = mPostList.get(i);
                // Rows are compared only by key at the same index; a post whose key is unchanged
                // keeps its old object even if other fields differ.
                if (!oldPost.getKey().equals(newPost.getKey())) {
                    mPostList.set(i, newPost);
                    mAdapter.notifyItemChanged(i + 1);
                }
            } else {
                mPostList.add(i, newPost);
                mAdapter.notifyItemInserted(i + 1);
            }
        }
        int oldSize = mPostList.size();
        int newSize = newPostList.size();
        if (oldSize > newSize) {
            // Removes from the end backwards so each removal leaves the lower indices still to be
            // removed unchanged.
            for (int j = oldSize - 1; j >= newSize; j--) {
                mPostList.remove(j);
                mAdapter.notifyItemRemoved(j + 1);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        // The new rows start right after the last post, plus one for the header; with 20 posts
        // they start at adapter position 21.
        int positionStart = mPostList.size() + 1;
        int itemCount = postListRet.getPostList().size();
        for (int i = 0; i < postListRet.getPostList().size(); i++) {
            mPostList.add(postListRet.getPostList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }

    /**
     * 显示分类
     */
    private void addChannelView() {

        LinearLayout layoutChannel = (LinearLayout) mHeader.findViewById(R.id.channel_list);
        // Clears earlier rows so repeated responses do not stack duplicate channel entries.
        layoutChannel.removeAllViews();

        for (int i = 0; i < mChannelList.size(); i++) {

            View channelView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_good_post_channel, null);

            LinearLayout layoutItem = (LinearLayout) channelView.findViewById(R.id.layout_channel_item);

            CircleImageView ivIcon = (CircleImageView) channelView.findViewById(R.id.icon);
            TextView tvTitle = (TextView) channelView.findViewById(R.id.title);
            TextView tvNum = (TextView) channelView.findViewById(R.id.post_num);

            ImageLoader loader = MyImageLoader.getInstance(getContext()).getImageLoader();
            if (TextUtils.isEmpty(mChannelList.get(i).getIcon())) {
                ivIcon.setImageUrl("", loader);
            } else {
                ivIcon.setImageUrl(mChannelList.get(i).getIcon(), loader);
            }
            tvTitle.setText(mChannelList.get(i).getName());
            String num = mChannelList.get(i).getNum();
            String str = getString(R.string.feed_num);
            // Fills the "{num}" placeholder of the count string with the channel's post count.
            str = str.replace("{num}", String.valueOf(num));
            tvNum.setText(str);
            // Copied into a final local so the click listener can read it; the listener looks up
            // mChannelList at click time, so it reads whatever list is current then.
            final int position = i;
            layoutItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到话题帖子列表
                    Intent intent = new Intent(getContext(), ChannelDetailActivity.class);
                    intent.putExtra("channelid", mChannelList.get(position).getChannelid());
                    intent.putExtra("name", mChannelList.get(position).getName());
                    startActivity(intent);
                }
            });

            layoutChannel.addView(channelView);
        }
    }

    // 初始化条幅
    private void initBanner() {
        ActivityApiRequest.getInstance(this.getContext()).addGetRequestQueue(ApiConf.api(ApiConf.ACTIVITY_LIKE, ""), 3, mHandler);
    }

    private void initBannerComplete(String jsonData) {
        // The literal "error" reply is skipped, leaving the banner in whatever visibility the
        // layout gives it.
        if (!jsonData.equals("error")) {
            try {
                JSONObject object = new JSONObject(jsonData);
                int ret = object.getInt("ret");
                boolean isShow = object.getBoolean("bannerShow");
                // The banner is shown only when the reply reports success (ret 1) and bannerShow
                // is true; any other combination leaves it untouched.
                if (ret == 1 && isShow) {

                    mBanner = (RelativeLayout) mFragmentView.findViewById(R.id.banner);
                    mBanner.setVisibility(View.VISIBLE);

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    int screenWidth = dm.widthPixels; // 屏幕宽度（像素）

                    // bannerUrl url
                    String url = object.getString("bannerUrl");
                    int width = object.getInt("width");
                    int height = object.getInt("height");
                    NetworkImageView imageView = (NetworkImageView) mFragmentView.findViewById(R.id.banner_img);

                    // 修改图片宽度，填充屏幕
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    layoutParams.width = screenWidth;
                    // Keeps the image's aspect ratio at full screen width; multiplying before
                    // dividing keeps integer precision, so 1080 * 300 / 750 gives 432 px.
                    layoutParams.height = screenWidth * height / width;

                    ImageLoader imageLoader = MyImageLoader.getInstance(this.getActivity()).getImageLoader();
                    // A plain gray fill stands in both while the image loads and if it fails.
                    imageView.setDefaultImageResId(R.color.gray_eee);
                    imageView.setErrorImageResId(R.color.gray_eee);
                    imageView.setImageUrl(url, imageLoader);
                    // 点击条幅打开帖子详情
                    final String postid = object.getString("postid");
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PostDetailActivity.class);
                            intent.putExtra("postid", postid);
                            startActivity(intent);
                        }
                    });

                    // 关闭图标
                    IconTextView iconView = (IconTextView) mFragmentView.findViewById(R.id.delete);
                    iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteBanner();
                        }
                    });
                    iconView.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                // A malformed or incomplete reply is logged and otherwise ignored, so the banner
                // stays as it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, holding the fragment only weakly, so a pending reply does not keep a discarded
     * fragment alive.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<TabGoodFragment> mFragment;

        public MyHandler(TabGoodFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the fragment is collected or has left its activity are
            // dropped.
            if (mFragment.get() != null && mFragment.get().getActivity() != null) {
                // Only code 3, the banner request, is acted on; every other code falls through to
                // the default and is ignored.
                switch (msg.what) {
                    case 3:
                        mFragment.get().initBannerComplete((String)msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // 删除条幅
    private void deleteBanner() {
        // 关闭当前条幅
        mBanner.setVisibility(View.GONE);
        // 设置关闭
        SharePreferenceUtil util = SharePreferenceUtil.getInstance(this.getActivity(), "user");
        // The close request is posted with the stored user id under the "uid" key.
        String uid = util.getUid();
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        // Queued with code 4, which MyHandler ignores, so the reply to this request changes
        // nothing on screen.
        ActivityApiRequest.getInstance(this.getActivity()).addPostRequestQueue(ApiConf.api(ApiConf.ACTIVITY_BANNER_DELETE, ""), 4, mHandler, map);
    }
}
