// Stand-in for the Baidu map search SDK: a reverse geocoding answer, a plain address and no points of interest (a null
// list, as the SDK gives when it finds none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class ReverseGeoCodeResult {
    private final String mAddress;

    ReverseGeoCodeResult(String address) { mAddress = address; }

    public String getAddress() { return mAddress; }
    public List<PoiInfo> getPoiList() { return null; }
}
