/*
 * Stand-in for the Baidu location SDK's LocationClientOption. The stand-in client honours the
 * scan span and whether an address is wanted; the mode, GPS switch and coordinate type are kept
 * only, since the position comes from a setting (see LocationClient).
 */
package com.baidu.location;

public class LocationClientOption {
    boolean isNeedAddress;
    LocationMode locationMode;
    boolean openGps;
    String coorType;
    int scanSpan;

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setLocationMode(LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving
    }
}
