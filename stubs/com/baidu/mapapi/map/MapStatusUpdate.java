/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change of map status that BaiduMap applies.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {
    private final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }

    /** The status after this update, taking unset fields from the current status. */
    MapStatus applyTo(MapStatus current) {
        return new MapStatus(status.target != null ? status.target : current.target,
                Float.isNaN(status.zoom) ? current.zoom : status.zoom);
    }
}
