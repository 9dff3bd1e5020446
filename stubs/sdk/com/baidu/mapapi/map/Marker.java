// Stand-in for the Baidu map SDK (a renderer): a marker at a point, carrying extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng mPosition;
    private Bundle mExtra;

    Marker(LatLng position) { mPosition = position; }

    public void setExtraInfo(Bundle extra) { mExtra = extra; }
    public Bundle getExtraInfo() { return mExtra; }
    public LatLng getPosition() { return mPosition; }
}
