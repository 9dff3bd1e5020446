// Stand-in for the Baidu map SDK (a renderer): draws each marker as a clickable ImageView (tag: its Marker) and the info window's view on the MapView, placed around the map centre.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mView;
    private MapStatus mStatus = new MapStatus.Builder().build();
    private OnMarkerClickListener mListener;
    private View mInfo;

    BaiduMap(MapView view) { mView = view; }

    /**
     * The map type is ignored here, whereas the Baidu SDK switches the map's tiles by it.
     */
    public void setMapType(int type) {}

    public void setMapStatus(MapStatusUpdate update) { mStatus = update.status; }

    public Overlay addOverlay(OverlayOptions options) {
        // Only marker options are drawn: other overlay options fail this cast, while the Baidu SDK
        // also draws shapes such as polylines.
        MarkerOptions o = (MarkerOptions) options;
        final Marker marker = new Marker(o.position);
        ImageView v = new ImageView(mView.getContext());
        v.setImageBitmap(o.icon.bitmap);
        v.setTag(marker);
        v.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (mListener != null) mListener.onMarkerClick(marker);
            }
        });
        place(v, o.position, 0);
        return marker;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { mListener = listener; }

    public void showInfoWindow(InfoWindow window) {
        mView.removeView(mInfo);
        mInfo = window.view;
        mInfo.measure(0, 0);
        place(mInfo, window.position, window.yOffset - mInfo.getMeasuredHeight() / 2f);
    }

    private void place(View v, LatLng p, float dy) {
        double k = 256 * Math.pow(2, mStatus.zoom) / 360;
        LatLng c = mStatus.target != null ? mStatus.target : p;
        v.setTranslationX((float) ((p.longitude - c.longitude) * k));
        v.setTranslationY((float) ((c.latitude - p.latitude) * k) + dy);
        mView.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
