/*
 * Shows a two-tab pager, labelled with the fellow and feed strings, and refreshes the second page
 * when posts change. onCreate builds the tabs, attaches a FellowAdapter to the ViewPager and links
 * the two, then registers a local receiver for three post actions. onDestroy unregisters that
 * receiver. The receiver reads the pager field set in onCreate, so it depends on onCreate having
 * run first.
 */
package com.galvabex.work.activity.my;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注和动态
 */
public class FellowActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate; the receiver reads it to find the current page and the adapter.
     */
    private ViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_fellow);

        // The labels live in one list so the tabs and the adapter get the same two titles, at
        // index 0 and 1.
        List<String> titleList = new ArrayList<>();
        titleList.add(getString(R.string.fellow));
        titleList.add(getString(R.string.feed));

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_fellow);
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titleList.get(1)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        viewPager = (ViewPager) findViewById(R.id.viewpager_fellow);
        FellowAdapter fellowAdapter = new FellowAdapter(getSupportFragmentManager(), titleList);
        viewPager.setAdapter(fellowAdapter);
        // Called after setAdapter, so swiping a page moves the tab selection and tapping a tab
        // selects its page.
        tabLayout.setupWithViewPager(viewPager);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("POST_UPDATE");
        intentFilter.addAction("POST_DELETE");
        intentFilter.addAction("POST_COMMENT");
        // The local broadcast manager delivers only broadcasts sent within this process. mReceiver
        // is already built here because field initializers run before onCreate.
        localBroadcastManager.registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        localBroadcastManager.unregisterReceiver(mReceiver);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            FellowAdapter adapter = (FellowAdapter) viewPager.getAdapter();
            // All three actions are handled the same way: page 1 is refreshed only while it is on
            // screen, and on page 0 the broadcast has no effect.
            switch (intent.getAction()) {
                case "POST_UPDATE":
                    if (viewPager.getCurrentItem() == 1) {
                        TabFellowPostListFragment fragment = (TabFellowPostListFragment) adapter.getItem(1);
                        fragment.refresh();
                    }
                    break;
                case "POST_DELETE":
                    if (viewPager.getCurrentItem() == 1) {
                        TabFellowPostListFragment fragment = (TabFellowPostListFragment) adapter.getItem(1);
                        fragment.refresh();
                    }
                    break;
                case "POST_COMMENT":
                    if (viewPager.getCurrentItem() == 1) {
                        TabFellowPostListFragment fragment = (TabFellowPostListFragment) adapter.getItem(1);
                        fragment.refresh();
                    }
                    break;
            }
        }
    };

}
