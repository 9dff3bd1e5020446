/*
 * Feeds a three-page pager with fragments built once with the adapter, so each position always
 * gets back the same instance, and takes each page title from the list passed in by the same
 * index.
 */
package com.galvabex.work.activity.forum;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

// 论坛三个tab: 精华, 好友, 附近; getItem返回同一实例, 以便刷新
public class ForumAdapter extends FragmentPagerAdapter {
    /**
     * Titles are read by the same index as this array, so the titles list needs at least three
     * entries.
     */
    private final Fragment[] mFragments = {new TabGoodFragment(), new TabFriendFragment(), new TabNearbyFragment()};
    private final List<String> mTitles;

    public ForumAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        mTitles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
