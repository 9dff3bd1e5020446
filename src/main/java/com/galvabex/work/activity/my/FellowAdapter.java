/*
 * Backs a two-page pager with fragments built once with the adapter; getItem hands back the same
 * instance each time, and titles are read from the list by the same index.
 */
package com.galvabex.work.activity.my;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

// 老乡: 老乡列表, 老乡动态; getItem返回同一实例, 以便刷新
public class FellowAdapter extends FragmentPagerAdapter {
    /**
     * The titles list needs at least two entries, matching this array's length.
     */
    private final Fragment[] mFragments = {new TabFellowListFragment(), new TabFellowPostListFragment()};
    private final List<String> mTitles;

    public FellowAdapter(FragmentManager fm, List<String> titles) {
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
