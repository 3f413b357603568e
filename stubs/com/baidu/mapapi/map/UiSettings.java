/*
 * Stand-in for the Baidu map SDK's UiSettings: keeps which gestures the map allows. The stand-in
 * MapView has no overlook or rotate gestures, so these switches are only kept.
 */
package com.baidu.mapapi.map;

public final class UiSettings {
    boolean overlookingGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }
}
