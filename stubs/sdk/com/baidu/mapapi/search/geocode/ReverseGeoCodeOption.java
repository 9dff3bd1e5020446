// Stand-in for the Baidu map search SDK: a reverse geocoding request.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    /**
     * The point is dropped here, unlike the real option, which keeps it for the request.
     */
    public ReverseGeoCodeOption location(LatLng location) { return this; }
}
