// Stand-in for the Baidu map search SDK: a forward geocoding result (never produced here).
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
