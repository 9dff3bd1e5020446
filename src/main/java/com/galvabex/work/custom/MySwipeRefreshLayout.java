/*
 * Extends the pull-to-refresh layout with three placeholder screens for loading, failure and empty
 * results, each inflated on first use and then reused. A show method first removes whichever
 * placeholder is in the parent, then inserts its own into this layout's parent at this layout's
 * index, so it sits just before the layout among the parent's children. Loading hides the layout
 * itself. Failure and empty keep it visible but fade its background and RecyclerView children to
 * fully transparent, and showSwipeView removes the placeholders and restores full opacity.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvabex.work.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private View mLoadingView;
    private View mFailView;
    private View mEmptyView;
    private String mEmptyStr;//空View中文字

    private boolean mIsLoading = false;

    public MySwipeRefreshLayout(Context context) {
        super(context);
        setColorSchemeResources(R.color.green);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.green);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // While a refresh is showing, nested scrolls from a child are declined instead of being
        // passed to the base layout.
        return !isRefreshing() && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    public void setIsLoading(boolean isLoading) {
        this.mIsLoading = isLoading;
    }

    public void showLoadingView() {
        // Each show method begins by detaching all placeholders, so at most one of them is in the
        // parent at a time.
        hideOtherView();
        if (null == mLoadingView) {
            mLoadingView = LayoutInflater.from(getContext()).inflate(R.layout.loading, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mLoadingView.setLayoutParams(params);
        }

        ImageView loading = (ImageView) mLoadingView.findViewById(R.id.loading);

        // The loading image's background must be an AnimationDrawable or this cast fails. Starting
        // it is posted, so it runs after this method has finished adding the view.
        final AnimationDrawable drawable = (AnimationDrawable) loading.getBackground();
        loading.post(new Runnable() {
            @Override
            public void run() {
                drawable.start();
            }
        });

        // The parent check stops a repeat call from adding the same view twice. This layout must
        // already be attached to a ViewGroup parent here, since its index there picks the
        // insertion point.
        if (null == mLoadingView.getParent()) {
            ViewGroup vg = (ViewGroup) getParent();
            int index = vg.indexOfChild(this);
            vg.addView(mLoadingView, index);
        }

        // INVISIBLE hides the layout but keeps its space in the parent, unlike GONE.
        setVisibility(View.INVISIBLE);
    }

    public void showFailView() {
        hideOtherView();
        if (null == mFailView) {
            mFailView = LayoutInflater.from(getContext()).inflate(R.layout.fail, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mFailView.setLayoutParams(params);
        }

        if (null == mFailView.getParent()) {
            ViewGroup vg = (ViewGroup) getParent();
            int index = vg.indexOfChild(this);
            vg.addView(mFailView, index);
        }

        // Unlike the loading screen, the layout stays visible here and is only made see-through.
        setSwipeTransparent();
    }

    public void setEmptyStr(String str) {
        mEmptyStr = str;
    }

    public void showEmptyView() {
        hideOtherView();
        if (null == mEmptyView) {
            mEmptyView = LayoutInflater.from(getContext()).inflate(R.layout.empty, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mEmptyView.setLayoutParams(params);
        }

        TextView empty = (TextView) mEmptyView.findViewById(R.id.list_empty);
        // The stored text is applied on every call, so a later setEmptyStr takes effect on the
        // next showEmptyView.
        empty.setText(mEmptyStr);

        if (null == mEmptyView.getParent()) {
            ViewGroup vg = (ViewGroup) getParent();
            int index = vg.indexOfChild(this);
            vg.addView(mEmptyView, index);
        }

        setSwipeTransparent();
    }

    public void showSwipeView() {
        hideOtherView();
        setVisibility(View.VISIBLE);
        if (this.getBackground() != null) {
            // 255 is full opacity, undoing the 0 set by setSwipeTransparent.
            this.getBackground().setAlpha(255);
        }
        int childNum = getChildCount();
        // Only direct children that are RecyclerViews are restored, matching the ones
        // setSwipeTransparent faded.
        for (int i = 0; i < childNum; i++) {
            View childView = getChildAt(i);
            if (childView instanceof RecyclerView) {
                childView.setAlpha(1);
            }
        }
    }

    private void setSwipeTransparent() {
        //SwipeRefreshLayout 要显示的话 必须设置为可见
        setVisibility(View.VISIBLE);
        //透明化整个layout的背景
        if (getBackground() != null) {
            getBackground().setAlpha(0);
        }
        //透明化含有数据的child view
        int childNum = getChildCount();
        for (int i = 0; i < childNum; i++) {
            View childView = getChildAt(i);
            if (childView instanceof RecyclerView) {
                childView.setAlpha(0);
            }
        }
    }

    public void hideOtherView() {
        // Each placeholder is removed from whatever parent it has now. Views never created or
        // already detached are skipped, and the inflated views stay cached for reuse.
        if (null != mLoadingView && null != mLoadingView.getParent()) {
            ViewGroup vg = (ViewGroup) mLoadingView.getParent();
            vg.removeView(mLoadingView);
        }

        if (null != mFailView && null != mFailView.getParent()) {
            ViewGroup vg = (ViewGroup) mFailView.getParent();
            vg.removeView(mFailView);
        }

        if (null != mEmptyView && null != mEmptyView.getParent()) {
            ViewGroup vg = (ViewGroup) mEmptyView.getParent();
            vg.removeView(mEmptyView);
        }
    }
}
