// Stand-in for the Baidu map search SDK: answers a reverse geocode, on the main looper, with the city and district of LocationClient.position.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

public class GeoCoder {
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) { mListener = listener; }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        // The option's point is ignored. The real SDK geocodes the requested point over the
        // network.
        final BDLocation p = LocationClient.position;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mListener != null) mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(p.getCity() + p.getDistrict()));
            }
        });
        return true;
    }

    public void destroy() { mListener = null; }
}
