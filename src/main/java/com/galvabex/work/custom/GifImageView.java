/*
 * An ImageView that adds nothing of its own; it passes the context and XML attributes straight to
 * ImageView.
 */
package com.galvabex.work.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 自定义gifImageView
 */
public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
