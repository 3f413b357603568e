/*
 * Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap, with the app's extra
 * info Bundle.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {
    final BaiduMap map;
    final int zIndex;
    private Bundle extraInfo;

    Overlay(BaiduMap map, int zIndex) {
        this.map = map;
        this.zIndex = zIndex;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
    }

    /** Takes this overlay off its map. */
    public void remove() {
        map.removeOverlay(this);
    }
}
