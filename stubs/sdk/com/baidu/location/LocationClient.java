// Stand-in for the Baidu location SDK (a device): after start() reports one fix, the setting `position`, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    /** Where this device is; also the address the GeoCoder stand-in gives. */
    public static BDLocation position = new BDLocation(121.47, 31.23, "上海市", "黄浦区");

    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private boolean mStarted;

    public LocationClient(Context context) {}

    public static void setPosition(double lng, double lat, String city, String district) {
        position = new BDLocation(lng, lat, city, district);
    }

    /**
     * The option is ignored here; the Baidu client applies it to its requests.
     */
    public void setLocOption(LocationClientOption option) {}

    public void registerLocationListener(BDLocationListener listener) { mListeners.add(listener); }

    public void start() {
        mStarted = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (mStarted) for (BDLocationListener l : mListeners) l.onReceiveLocation(position);
            }
        });
    }

    public boolean isStarted() { return mStarted; }

    public void stop() { mStarted = false; }
}
