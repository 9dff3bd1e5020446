/*
 * Shows a refreshable, pageable list of friend-feed forum posts, with an optional header of
 * recommended users. The swipe base fragment is given the refresh layout, the recycler view and
 * the FORUM_FRIEND endpoint. The overridden initComplete, initRecyclerView and addRecyclerView
 * receive reply JSON. Posts live in mPostList, which is shared with PostAdapter through the
 * wrapping adapter. Each change notification shifts positions by one whenever the header is
 * present.
 */
package com.galvabex.work.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.activity.friend.ProfileActivity;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.CircleImageView;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.PostListRet;
import com.galvabex.work.model.User;
import com.galvabex.work.util.MyImageLoader;
import com.galvabex.work.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TabFriendFragment extends BaseSwipeFragment {
    private MyRecyclerViewAdapter mAdapter;
    private List<Post> mPostList = new ArrayList<>();
    private View mFragmentView;
    private List<User> mFriendRecommendList = new ArrayList<>();
    private View mHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused when the fragment's view is recreated; onDestroyView
        // detaches it so it can be returned again.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_friend, null);

            MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)mFragmentView.findViewById(R.id.swiperefresh);
            myRefreshLayout.setEmptyStr(getString(R.string.fourm_empty_good));


            //Recyclerview绑定Adpter
            MyRecyclerView recyclerView = (MyRecyclerView) mFragmentView.findViewById(R.id.rv_post_list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity())); //线性布局


            //Adapter Head Footer
            GoldFlowView layout = (GoldFlowView) mFragmentView.findViewById(R.id.layout_friend);

            PostAdapter postAdapter = new PostAdapter(getActivity(), mPostList, layout);
            mAdapter = new MyRecyclerViewAdapter(getActivity(), postAdapter);
            recyclerView.setAdapter(mAdapter);

            //视图间隔
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float scale = dm.density;
            // 10dp between items, e.g. 30px at density 3.
            int space =(int)(10*scale);
            SpaceItemDecoration decoration = new SpaceItemDecoration(space);
            recyclerView.addItemDecoration(decoration);

            //==========================Set it ==========================
            super.setRefreshAndMore(myRefreshLayout, recyclerView);
            super.setUrlApi(ApiConf.FORUM_FRIEND);


        }


        // Runs on every onCreateView, including when the cached view is reused.
        init();

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mFragmentView != null) {
            ((ViewGroup)mFragmentView.getParent()).removeView(mFragmentView);
            GoldFlowView layout = (GoldFlowView) mFragmentView.findViewById(R.id.layout_friend);
            layout.hideGoldFlowView();
        }

    }

    @Override
    public void initComplete(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);

        mFriendRecommendList = postListRet.getFriendRecommendList();

        // The header is added when recommendations exist and removed otherwise. It is built once,
        // refilled on each load, before super.initComplete fills the list.
        if(mFriendRecommendList.size() > 0) {
            if (mHeader == null) {
                mHeader = LayoutInflater.from(getContext()).inflate(R.layout.head_recommend_good, null);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mHeader.setLayoutParams(layoutParams);
            }

            // The same mHeader instance is passed on each load that has recommendations.
            mAdapter.addHeader(mHeader);

            // The header's user row is refilled after the header is attached.
            addFriendRecommend();
        } else {
            mAdapter.removeHeader();
        }

        super.initComplete(jsonData);

    }

    /**
     * Clears and refills the header row with one tile per recommended user. Tapping a tile opens
     * ProfileActivity with that user's uid.
     */
    private void addFriendRecommend() {
        //绘制推荐好友
        LinearLayout layoutFriendRecommend = (LinearLayout)mHeader.findViewById(R.id.friend_recommend);
        layoutFriendRecommend.removeAllViews();


        for (int i=0;i<mFriendRecommendList.size();i++) {
            //动态生成视图
            View friendRecommendView = LayoutInflater.from(getContext()).inflate(R.layout.item_friend_recommend, null);

            LinearLayout itemFriendRecommend = (LinearLayout)friendRecommendView.findViewById(R.id.item_friend_recommend);

            CircleImageView ivIcon = (CircleImageView)friendRecommendView.findViewById(R.id.icon);
            TextView tvNick = (TextView)friendRecommendView.findViewById(R.id.nick);
            TextView tvIntro = (TextView)friendRecommendView.findViewById(R.id.intro);


            ImageLoader loader = MyImageLoader.getInstance(getContext()).getImageLoader();

            ivIcon.setDefaultImageResId(R.drawable.user_default);
            ivIcon.setErrorImageResId(R.drawable.user_default);
            String icon = mFriendRecommendList.get(i).getIcon();
            String iconurl = mFriendRecommendList.get(i).getIconurl();
            // The icon field decides whether iconurl is loaded. With an empty icon, an empty URL
            // is set and the default image shows.
            if (TextUtils.isEmpty(icon)) {
                ivIcon.setImageUrl("", loader);
            } else {
                ivIcon.setImageUrl(iconurl, loader);
            }

            String nick = mFriendRecommendList.get(i).getNick();

            String intro = mFriendRecommendList.get(i).getIntro();
            if (TextUtils.isEmpty(intro)) { //简介为空
                tvNick.setText(nick);
                tvIntro.setVisibility(View.GONE);

            } else {
                tvNick.setText(nick);
                tvIntro.setText(intro);
                tvIntro.setVisibility(View.VISIBLE);
            }

            // Copied into a final local so each tile's listener keeps its own uid.
            final String uid = mFriendRecommendList.get(i).getUid();

            itemFriendRecommend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ProfileActivity.class);
                    intent.putExtra("uid", uid);
                    startActivity(intent);

                }
            });

            layoutFriendRecommend.addView(friendRecommendView);

        }
    }

    /**
     * Merges a fresh first page into mPostList position by position. New tail items are inserted,
     * items whose key differs are replaced, and items past the new length are removed. Items with
     * matching keys are kept as they are, even if other fields changed.
     */
    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);


        List<Post> newPostList = postListRet.getPostList();

        for(int i=0;i<newPostList.size();i++) {
            Post newPost = newPostList.get(i);


            // Adapter positions are list index plus one whenever the header occupies position 0.
            if (i >= mPostList.size()) {
                mPostList.add(i, newPost);
                if (mAdapter.hasHeader()) {
                    mAdapter.notifyItemInserted(i + 1);
                } else {
                    mAdapter.notifyItemInserted(i);
                }
            } else {

                Post oldPost = mPostList.get(i);


                if (!oldPost.getKey().equals(newPost.getKey())) {

                    mPostList.set(i, newPost);

                    if (mAdapter.hasHeader()) {
                        mAdapter.notifyItemChanged(i + 1);
                    } else {
                        mAdapter.notifyItemChanged(i);
                    }
                }
            }
        }

        // E.g. old size 12 and new size 10 remove indexes 11 then 10. Removing from the highest
        // index first keeps lower indexes valid.
        int oldSize = mPostList.size();
        int newSize = newPostList.size();

        if (oldSize > newSize) {
            for(int j=oldSize-1;j>=newSize;j--) {
                mPostList.remove(j);
                if (mAdapter.hasHeader()) {
                    mAdapter.notifyItemRemoved(j + 1);
                } else {
                    mAdapter.notifyItemRemoved(j);
                }
            }
        }

    }

    /**
     * Appends a further page; e.g. with 10 posts and a header, 10 new posts are reported as
     * inserted from position 11.
     */
    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        int positionStart = mPostList.size();
        int itemCount = postListRet.getPostList().size();
        for(int i=0;i<postListRet.getPostList().size();i++) {
            mPostList.add(postListRet.getPostList().get(i));
        }
        if (mAdapter.hasHeader()) {
            mAdapter.notifyItemRangeInserted(positionStart + 1, itemCount);
        } else {
            mAdapter.notifyItemRangeInserted(positionStart, itemCount);
        }

    }
}
