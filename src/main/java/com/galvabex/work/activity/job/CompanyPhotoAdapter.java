/*
 * Pages through a list of ready-made views, adding a view to the container when the pager shows it
 * and removing it when the pager drops it, so the same view objects are reused rather than
 * rebuilt.
 */
package com.galvabex.work.activity.job;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

// 公司照片轮播
public class CompanyPhotoAdapter extends PagerAdapter {
    private final List<View> mViews;

    public CompanyPhotoAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Always returns POSITION_NONE, so after notifyDataSetChanged the pager removes and
        // re-adds every page and picks up changes to the list.
        return POSITION_NONE;
    }
}
