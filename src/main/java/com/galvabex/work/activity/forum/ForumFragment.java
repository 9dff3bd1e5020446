/*
 * Hosts the forum home: a header button that opens the post-publish screen, and three tabs backed
 * by a ViewPager in the order good, friend and nearby. The inflated view is cached across view
 * recreation and detached from its parent when the view is destroyed, so the same view can be
 * returned again. While the view exists, a local broadcast receiver listens for post updates,
 * deletions, publications and comments, and refreshes only the tab currently showing.
 */
package com.galvabex.work.activity.forum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragment;
import com.galvabex.work.custom.LoginOnClickListener;

import java.util.ArrayList;
import java.util.List;

public class ForumFragment extends BaseFragment {
    private ViewPager viewPager;
    /**
     * Cached root view; it survives onDestroyView, so the tabs and pager are built only on the
     * first onCreateView.
     */
    private View mFragmentView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the existing view is reused as is, with its pager and adapter.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_forum, null);

            initHead();

            // This title order fixes the tab indices that onPostUpdate and its siblings map to
            // fragment classes: 0 good, 1 friend, 2 nearby.
            List<String> titleList = new ArrayList<>();
            titleList.add(getString(R.string.good_post));
            titleList.add(getString(R.string.friend_post));
            titleList.add(getString(R.string.nearby_post));
            TabLayout tabLayout = (TabLayout) mFragmentView.findViewById(R.id.tabs);
            tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
            tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));
            tabLayout.addTab(tabLayout.newTab().setText(titleList.get(2)));
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            viewPager = (ViewPager) mFragmentView.findViewById(R.id.viewPager_fourm);
            // The child fragment manager nests the tab fragments under this fragment rather than
            // under the activity.
            ForumAdapter forumAdapter = new ForumAdapter(getChildFragmentManager(), titleList);
            viewPager.setAdapter(forumAdapter);
            tabLayout.setupWithViewPager(viewPager);
        }

        // Registered on every onCreateView, including when the cached view is reused, and balanced
        // by the unregister in onDestroyView.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("POST_UPDATE");
        intentFilter.addAction("POST_DELETE");
        intentFilter.addAction("POST_PUBLISH");
        intentFilter.addAction("POST_COMMENT");
        localBroadcastManager.registerReceiver(mReceiver,intentFilter);

        return mFragmentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        localBroadcastManager.unregisterReceiver(mReceiver);

        // The cached view is still attached to the old container; removing it lets the next
        // onCreateView give the same view to a new parent, since Android refuses to add a view
        // that already has a parent.
        if (mFragmentView != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
    }

    private void initHead() {
        //新建帖子
        TextView newPostIcon = (TextView) mFragmentView.findViewById(R.id.new_post);
        newPostIcon.setOnClickListener(new LoginOnClickListener() {
            @Override
            public void click(View v) {
                // Opens the publish screen without channel extras, unlike the channel detail
                // screen, which passes name and channelid.
                Intent intent = new Intent(getActivity(), PostPublishActivity.class);
                getActivity().startActivity(intent);
            }
        });
    }

    //BroadcastReceiver
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // POST_COMMENT shares onPostUpdate, and all four cases end up refreshing the visible
            // tab.
            switch (intent.getAction()) {
                case "POST_UPDATE":
                    onPostUpdate();
                    break;
                case "POST_DELETE":
                    onPostDelete();
                    break;
                case "POST_PUBLISH":
                    onPostPublish();
                    break;
                case "POST_COMMENT":
                    onPostUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Refreshes only the visible tab and leaves the other two as they are. The cast at each index
     * must match the fragment type ForumAdapter returns at that position.
     */
    private void onPostUpdate(){
        ForumAdapter adapter = (ForumAdapter) viewPager.getAdapter();
        int i = viewPager.getCurrentItem();
        switch (i){
            case 0:
                TabGoodFragment tabGoodFragment =(TabGoodFragment) adapter.getItem(0);
                tabGoodFragment.refresh();
                break;
            case 1:
                TabFriendFragment tabFriendFragment =(TabFriendFragment) adapter.getItem(1);
                tabFriendFragment.refresh();
                break;
            case 2:
                TabNearbyFragment tabNearbyFragment =(TabNearbyFragment) adapter.getItem(2);
                tabNearbyFragment.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Same behaviour as onPostUpdate: only the current tab is refreshed.
     */
    private void onPostDelete(){
        ForumAdapter adapter = (ForumAdapter) viewPager.getAdapter();
        int i = viewPager.getCurrentItem();
        switch (i){
            case 0:
                TabGoodFragment tabGoodFragment =(TabGoodFragment) adapter.getItem(0);
                tabGoodFragment.refresh();
                break;
            case 1:
                TabFriendFragment tabFriendFragment =(TabFriendFragment) adapter.getItem(1);
                tabFriendFragment.refresh();
                break;
            case 2:
                TabNearbyFragment tabNearbyFragment =(TabNearbyFragment) adapter.getItem(2);
                tabNearbyFragment.refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Same behaviour as onPostUpdate: only the current tab is refreshed.
     */
    private void onPostPublish(){
        ForumAdapter adapter = (ForumAdapter) viewPager.getAdapter();
        int i = viewPager.getCurrentItem();
        switch (i){
            case 0:
                TabGoodFragment tabGoodFragment =(TabGoodFragment) adapter.getItem(0);
                tabGoodFragment.refresh();
                break;
            case 1:
                TabFriendFragment tabFriendFragment =(TabFriendFragment) adapter.getItem(1);
                tabFriendFragment.refresh();
                break;
            case 2:
                TabNearbyFragment tabNearbyFragment =(TabNearbyFragment) adapter.getItem(2);
                tabNearbyFragment.refresh();
                break;
            default:
                break;
        }
    }

}
