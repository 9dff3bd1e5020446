/*
 * FrameLayout that, while its intercept flag is set, takes every touch event away from its
 * children and consumes it itself; with the flag cleared it behaves like a plain FrameLayout.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchLayout extends FrameLayout {

    private boolean mIsIntercept = false;

    public void setIsIntercept(boolean isIntercept) {
    	mIsIntercept = isIntercept;
    }

    public TouchLayout(Context context) {
        super(context);
    } 

    public TouchLayout(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
    }

    public TouchLayout(Context context, AttributeSet attrs) {
        this( context, attrs, 0 );
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here routes the gesture to this view's onTouchEvent, where it is consumed
        // with no action, so the children receive no touches.
        if (mIsIntercept) {
        	return true;
        } else {
        	return super.onInterceptTouchEvent(ev);
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mIsIntercept) {
        	return true;
        } else {
        	return super.onTouchEvent(event);
        }
	}

}
