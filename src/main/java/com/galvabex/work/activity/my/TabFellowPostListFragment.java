/*
 * Shows a refreshable, paged list of posts from the FORUM_NEARBY endpoint inside a fragment whose
 * view is built once and reused. onCreateView inflates the layout, wraps a PostAdapter over the
 * shared mPostList in MyRecyclerViewAdapter, passes the GoldFlowView from the same layout to that
 * PostAdapter, and calls init() on every call. JSON replies come in through initRecyclerView,
 * which reconciles the list by position, and addRecyclerView, which appends a page. onDestroyView
 * detaches the cached view and asks the GoldFlowView to hide.
 */
package com.galvabex.work.activity.my;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.galvabex.work.R;
import com.galvabex.work.activity.BaseSwipeFragment;
import com.galvabex.work.activity.forum.PostAdapter;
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

public class TabFellowPostListFragment extends BaseSwipeFragment {
    private List<Post> mPostList = new ArrayList<Post>();
    private MyRecyclerViewAdapter mAdapter;
    private View mFragmentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view keeps the adapter, its list and the item decoration from being created
        // again; only init() runs on each call.
        if(mFragmentView==null){
            mFragmentView = inflater.inflate(R.layout.fragment_tab_fellow_post, null);

            MySwipeRefreshLayout myRefreshLayout = (MySwipeRefreshLayout)mFragmentView.findViewById(R.id.swiperefresh);
            MyRecyclerView myRecyclerView = (MyRecyclerView) mFragmentView.findViewById(R.id.rv_post_list);
            myRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            GoldFlowView layout = (GoldFlowView) mFragmentView.findViewById(R.id.layout_fellow);
            // The GoldFlowView is found in this fragment's layout and handed to the PostAdapter,
            // so the adapter and onDestroyView act on the same view object.
            PostAdapter postAdapter = new PostAdapter(getActivity(), mPostList, layout);
            mAdapter = new MyRecyclerViewAdapter(getActivity(),postAdapter);
            myRecyclerView.setAdapter(mAdapter);

            //设置分割线
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float scale = dm.density;
            // 10 dp in pixels for the item gap, e.g. 30 px at density 3.0.
            int space = (int) (10 * scale);
            SpaceItemDecoration decoration = new SpaceItemDecoration(space);
            myRecyclerView.addItemDecoration(decoration);

            super.setRefreshAndMore(myRefreshLayout,myRecyclerView);
            super.setUrlApi(ApiConf.FORUM_NEARBY);
        }

        init();



        return mFragmentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view must leave its old parent before it can be returned again from
        // onCreateView.
        if(mFragmentView!=null){
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
            GoldFlowView layout = (GoldFlowView) mFragmentView.findViewById(R.id.layout_fellow);
            // The same GoldFlowView given to the PostAdapter is hidden whenever the view is taken
            // down.
            layout.hideGoldFlowView();
        }
    }

    @Override
    public void initRecyclerView(String jsonData) {
        Gson gson = new Gson();
        PostListRet postListRet = gson.fromJson(jsonData,PostListRet.class);

        List<Post> newPostList = postListRet.getPostList();
        Post newPost;
        Post oldPost;
        // Positional reconciliation: a post whose key matches the one already at that index is
        // skipped, a different one replaces it with notifyItemChanged, and indexes past the old
        // end are appended with notifyItemInserted.
        for (int i=0;i<newPostList.size();i++){
            newPost = newPostList.get(i);
            if (i<mPostList.size()){
                oldPost = mPostList.get(i);
                if (oldPost.getKey().equals(newPost.getKey())){
                    continue;
                }
                mPostList.set(i,newPost);
                mAdapter.notifyItemChanged(i);
            }else {
                mPostList.add(i,newPost);
                mAdapter.notifyItemInserted(i);
            }
        }
        //刷新的数据减少时，删除多余的旧数据
        int oldSize = mPostList.size();
        int newSize = newPostList.size();
        if(oldSize>newSize){
            // Removes surplus old posts from the last index down so the remaining indexes stay
            // valid.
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

        // Captured before appending so the notified range covers exactly the new posts, e.g.
        // positions 40 to 49 for 10 new posts after 40.
        int positionStart = mPostList.size();
        int itemCount = postListRet.getPostList().size();

        for (int i=0;i<postListRet.getPostList().size();i++){
            mPostList.add(postListRet.getPostList().get(i));
        }
        mAdapter.notifyItemRangeInserted(positionStart,itemCount);
    }
}
