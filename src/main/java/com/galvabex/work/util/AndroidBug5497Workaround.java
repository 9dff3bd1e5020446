package com.galvabex.work.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * With a translucent status bar adjustResize does nothing, so the content view is cut to the part of
 * the window above the soft keyboard.
 */
public class AndroidBug5497Workaround {
    private View mChild;
    private int mVisibleBottom;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        mChild = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        mChild.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                resize();
            }
        });
    }

    private void resize() {
        Rect r = new Rect();
        mChild.getWindowVisibleDisplayFrame(r);
        // Layout passes with an unchanged bottom are skipped; the first pass always applies.
        if (r.bottom != mVisibleBottom) {
            mVisibleBottom = r.bottom;
            int full = mChild.getRootView().getHeight();
            // A hidden strip over a quarter of the root counts as a keyboard: with root 1920 and
            // bottom 1100, 820 > 480 and the height becomes 1100; a 126 bar keeps MATCH_PARENT.
            mChild.getLayoutParams().height = full - r.bottom > full / 4 ? r.bottom : ViewGroup.LayoutParams.MATCH_PARENT;
            mChild.requestLayout();
        }
    }
}
