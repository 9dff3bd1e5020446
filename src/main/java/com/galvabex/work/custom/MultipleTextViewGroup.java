/*
 * A flow layout for tag labels. setTextViews replaces every child with a styled TextView for each
 * tag. onMeasure and onLayout walk the children with the same wrap rule: a child that would pass
 * the usable width starts a new row, except when it is the first child in its row. mGap separates
 * items within a row and separates rows.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvabex.work.R;

import java.util.List;

// 标签组, 自动换行
public class MultipleTextViewGroup extends ViewGroup {
    /**
     * 4dp in pixels, so 8 px at density 2. It is also each label's horizontal padding, and half of
     * it is the vertical padding.
     */
    private final int mGap;

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (4 * getResources().getDisplayMetrics().density);
    }

    public void setTextViews(List<String> tags) {
        removeAllViews();
        for (String tag : tags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            tv.setTextColor(getResources().getColor(R.color.green));
            tv.setBackgroundResource(R.drawable.textview_border);
            tv.setPadding(mGap, mGap / 2, mGap, mGap / 2);
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The usable row width inside the padding. With an UNSPECIFIED width there is no limit, so
        // all tags fit on one row.
        int max = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            max = Integer.MAX_VALUE;
        }
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured with no constraint, so a tag wider than a row is not shrunk;
            // it sits alone on its own row.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The x > 0 check keeps at least one child on each row, so an oversized tag never
            // produces an empty row.
            if (x > 0 && x + w > max) {
                x = 0;
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            x += w + mGap;
            // Subtracting mGap drops the trailing gap. Take widths 40 and 50, a gap of 8 and a max
            // of 100. The first child leaves x at 48 and width at 40. The second fits because 48 +
            // 50 = 98 is within 100, leaving x at 106 and width at 98.
            width = Math.max(width, x - mGap);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The height is the earlier rows plus their gaps, held in y, plus the last row's height.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // x starts at paddingLeft, and the limit is the right edge minus paddingRight. This is the
        // same usable width as in onMeasure, so both passes break rows at the same children.
        int max = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > max) {
                x = getPaddingLeft();
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + mGap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
