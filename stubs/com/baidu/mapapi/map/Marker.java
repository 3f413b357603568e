/*
 * Stand-in for the Baidu map SDK's Marker: a picture pinned at a point of the map, its bottom
 * centre on the point. MapView shows it as a child view at that point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    final LatLng position;
    final BitmapDescriptor icon;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options.zIndex);
        this.position = options.position;
        this.icon = options.icon;
    }
}
