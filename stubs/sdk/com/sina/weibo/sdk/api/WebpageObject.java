// Stand-in for the Weibo SDK (share service): a shared web page.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify, title, description, actionUrl, defaultText;
    public Bitmap thumb;

    public void setThumbImage(Bitmap thumb) { this.thumb = thumb; }
}
