/*
 * Stand-in for the Baidu map SDK's Polyline. The app only names the type (in a click listener
 * it never registers) and draws no lines, so it has nothing beyond Overlay.
 */
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
    Polyline(BaiduMap map, int zIndex) {
        super(map, zIndex);
    }
}
