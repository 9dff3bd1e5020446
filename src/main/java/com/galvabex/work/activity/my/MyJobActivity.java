/*
 * Sets up a fixed, centred two-tab layout bound to a pager whose page 0 is a collect fragment and
 * whose every other position is a delivery fragment. Titles come from string resources and the tab
 * layout reads them from the adapter.
 */
package com.galvabex.work.activity.my;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.galvabex.work.R;
import com.galvabex.work.activity.BaseFragmentActivity;

/**
 * 我的工作：收藏和投递
 */
public class MyJobActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_my_job);

        final String[] titles = {getString(R.string.collected), getString(R.string.job_delivered)};
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_my_job);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_my_job);
        // getItem builds a new fragment, but FragmentPagerAdapter only calls it when the fragment
        // manager has no fragment for that position yet.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MyCollectFragment() : new MyDeliveryFragment();
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Called after the adapter is set, so the tabs are built from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
    }
}
