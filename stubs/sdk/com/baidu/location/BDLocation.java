// Stand-in for the Baidu location SDK (a device): one location fix.
package com.baidu.location;

public class BDLocation {
    private final double mLng, mLat;
    private final String mCity, mDistrict;

    BDLocation(double lng, double lat, String city, String district) {
        mLng = lng;
        mLat = lat;
        mCity = city;
        mDistrict = district;
    }

    public double getLatitude() { return mLat; }
    public double getLongitude() { return mLng; }
    public String getCity() { return mCity; }
    public String getDistrict() { return mDistrict; }
}
