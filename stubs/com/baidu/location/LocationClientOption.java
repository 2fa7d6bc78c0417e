// Stand-in for the Baidu location SDK's LocationClientOption (not served by any registry): what LocationClient
// reports (coordinate type, repeat interval, address, description); the other settings are kept only.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    String coorType = "gcj02";
    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;
    boolean locationNotify;
    boolean isNeedLocationDescribe;
    boolean isNeedLocationPoiList;
    boolean ignoreKillProcess = true;
    boolean ignoreCacheException = true;
    boolean enableSimulateGps;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    /** "bd09ll" (Baidu), "gcj02" (default) or "wgs84". */
    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    /** Repeat every span ms while started when span >= 1000; otherwise one result per start. */
    public void setScanSpan(int span) {
        this.scanSpan = span;
    }

    public void setIsNeedAddress(boolean need) {
        this.isNeedAddress = need;
    }

    public void setOpenGps(boolean open) {
        this.openGps = open;
    }

    public void setLocationNotify(boolean notify) {
        this.locationNotify = notify;
    }

    public void setIsNeedLocationDescribe(boolean need) {
        this.isNeedLocationDescribe = need;
    }

    public void setIsNeedLocationPoiList(boolean need) {
        this.isNeedLocationPoiList = need;
    }

    public void setIgnoreKillProcess(boolean ignore) {
        this.ignoreKillProcess = ignore;
    }

    public void SetIgnoreCacheException(boolean ignore) {
        this.ignoreCacheException = ignore;
    }

    public void setEnableSimulateGps(boolean enable) {
        this.enableSimulateGps = enable;
    }
}
