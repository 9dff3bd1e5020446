// Stand-in for the Baidu map search SDK: a point of interest.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
    public String address;
}
