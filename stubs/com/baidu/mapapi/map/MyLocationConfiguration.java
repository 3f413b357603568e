/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration: how the my-location layer is shown
 * (mode, whether the direction is drawn, a custom icon or null for the default).
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    final LocationMode locationMode;
    final boolean enableDirection;
    final BitmapDescriptor customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }

    public enum LocationMode {
        NORMAL
    }
}
