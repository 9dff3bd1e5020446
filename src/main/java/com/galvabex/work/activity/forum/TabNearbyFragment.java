/*
 * Shows nearby posts in a swipe-to-refresh list that works like the featured tab but has no
 * header, channels or banner, so adapter positions equal list indices. onCreateView builds the
 * view once and caches it, then gives the refresh layout, list and endpoint to the base class;
 * init() runs on every call. initRecyclerView merges a fresh first page in place and
 * addRecyclerView appends a further page.
 */
package com.galvabex.work.activity.forum;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.conf.ApiConf;
import com.galvabex.work.custom.GoldFlowView;
import com.galvabex.work.custom.MyRecyclerView;
import com.galvabex.work.custom.MyRecyclerViewAdapter;
import com.galvabex.work.custom.MySwipeRefreshLayout;
import com.galvabex.work.model.Post;
import com.galvabex.work.model.PostListRet;
import com.galvabex.work.util.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class TabNearbyFragment extends BaseSwipeFragment {

    /**
     * Shared with PostAdapter and changed in place, never reassigned, so the adapter always sees
     * the same list.
     */
    private List<Post> mPostList = new ArrayList<>();
    private MyRecyclerViewAdapter mAdapter;
    private View mFragmentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Later calls reuse the cached view; only init() below runs again.
        if (mFragmentView == null) {

            mFragmentView = inflater.inflate(R.layout.fragment_nearby, null);

            MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout) mFragmentView.findViewById(R.id.swiperefresh);

            MyRecyclerView myRecyclerView = (MyRecyclerView) mFragmentView.findViewById(R.id.rv_post_list);
            myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

            GoldFlowView layout = (GoldFlowView) mFragmentView.findViewById(R.id.layout_near);
            PostAdapter postAdapter = new PostAdapter(getActivity(), mPostList, layout);
            mAdapter = new MyRecyclerViewAdapter(getActivity(), postAdapter);
            myRecyclerView.setAdapter(mAdapter);

            // 添加分割线
            DisplayMetrics dm = getResources().getDisplayMetrics();
            final float scale = dm.density;
            // 10 dp in pixels, for example 30 px at a density of 3.0.
            int space = (int)(10f * scale);
            SpaceItemDecoration decoration = new SpaceItemDecoration(space);
            myRecyclerView.addItemDecoration(decoration);

            super.setRefreshAndMore(myRefreshLayout, myRecyclerView);
            super.setUrlApi(ApiConf.FORUM_NEARBY);
        }
        this.init();

        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);

            GoldFlowView layout = (GoldFlowView) mFragmentView.findViewById(R.id.layout_near);
            layout.hideGoldFlowView();
        }
    }

    @Override
    public void initRecyclerView(String jsonData) {

        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        List<Post> newPostList = postListRet.getPostList();
        // Old keys [a,b,c] and new keys [a,y]: index 1 is replaced and notifies position 1, then
        // index 2 is removed; positions need no offset because there is no header.
        for (int i = 0; i < newPostList.size(); i++) {
            Post newPost = newPostList.get(i);
            if (i < mPostList.size()) {
                Post oldPost = mPostList.get(i);
                if (!oldPost.getKey().equals(newPost.getKey())) {
                    mPostList.set(i, newPost);
                    mAdapter.notifyItemChanged(i);
                }
            } else {
                mPostList.add(i, newPost);
                mAdapter.notifyItemInserted(i);
            }
        }
        int oldSize = mPostList.size();
        int newSize = newPostList.size();
        if (oldSize > newSize) {
            // Removes from the end backwards so the remaining lower indices stay valid.
            for (int j = oldSize - 1; j >= newSize; j--) {
                mPostList.remove(j);
                mAdapter.notifyItemRemoved(j);
            }
        }
    }

    @Override
    public void addRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData, PostListRet.class);
        // New rows start right after the last existing post; with 20 posts they begin at position
        // 20.
        int positionStart = mPostList.size();
        int itemCount = postListRet.getPostList().size();
        for (int i = 0; i < postListRet.getPostList().size(); i++) {
            mPostList.add(postListRet.getPostList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart, itemCount);
    }
}
