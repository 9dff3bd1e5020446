// Stand-in for the Baidu map SDK (a renderer): a plain FrameLayout; markers and the info window are its child views.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE8E4D8);
    }

    public BaiduMap getMap() { return mMap; }

    /**
     * These do nothing here. The real MapView pauses, resumes and frees its map rendering in them.
     */
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
}
