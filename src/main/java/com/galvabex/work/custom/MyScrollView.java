/*
 * Forwards every scroll-position change to a single registered listener after ScrollView has
 * handled it. Setting a listener replaces the previous one, and setting null stops the forwarding.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

// 可监听滚动的ScrollView
public class MyScrollView extends ScrollView {
    private OnScrollChangedListener mListener;

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView view, int x, int y, int oldx, int oldy);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            // Passing this lets one listener tell apart several scroll views it is attached to.
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
