// Stand-in for the Baidu location SDK (a device): request options, which this device ignores.
package com.baidu.location;

public class LocationClientOption {
    public static final int NetWorkFirst = 2;

    public void setIsNeedAddress(boolean need) {}
    public void setOpenGps(boolean open) {}
    public void setCoorType(String type) {}
    public void setPriority(int priority) {}
}
