/*
 * A TextView that draws with the icon font bundled as an app asset, so its text characters render
 * as icons.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用字体库的图标
 */
public class IconTextView extends TextView {

    public IconTextView(Context context) {
        super(context);
        // Each instance loads the font from the assets again, and both constructors do the same.
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        setTypeface(iconfont);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface iconfont = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        setTypeface(iconfont);
    }
}
