/*
 * Extends the overlay base to turn clicks on POI result markers into POI-index callbacks.
 * onMarkerClick is final and forwards only markers held in the inherited overlays list; subclasses
 * override onPoiClick to act on the index. Polyline clicks are not handled.
 */
package com.fennetor.application.baidu.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.poi.PoiResult;

public class PoiOverlayManager extends OverlayManager {
    private PoiResult poiResult = null;

    /**
     * 构造函数
     * @param map 该OverlayManager所管理覆盖物所在的BaiduMap对象
     */
    public PoiOverlayManager(BaiduMap map) {
        super(map);
    }

    /**
     * 设置poi搜索结果
     * @param poiResult poi搜索结果
     */
    public void setPoiResult(PoiResult poiResult){
        this.poiResult = poiResult;
    }

    /**
     * 覆写此方法以处理自己的逻辑
     * @param index 被点击的poi在poi搜索结果中的索引
     * @return 是否处理了点击事件
     */
    public boolean onPoiClick(int index){
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        // Markers not in this manager's overlays list, or without an extras bundle, are reported
        // as not handled.
        if (overlays.contains(marker)) {
            if (marker.getExtraInfo() != null) {
                // Example: a marker whose extras hold index 3 calls onPoiClick(3); if the "index"
                // key is missing, Bundle.getInt yields 0.
                return onPoiClick(marker.getExtraInfo().getInt("index"));
            }
        }
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
