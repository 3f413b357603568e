/*
 * Abstract base that keeps the map plus two lists, one for overlay options and one for overlay
 * objects, for subclasses that answer marker and polyline clicks.
 */
package com.fennetor.application.baidu.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 *  管理百度地图上覆盖物的基类，响应标注和折线的点击
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
        BaiduMap.OnPolylineClickListener{
    BaiduMap map = null;
    // 用于存放overlay的配置项
    private List<OverlayOptions> optionsList = null;
    //用于存放overlay对象
    List<Overlay> overlays = null;

    /**
     * 构造函数
     * @param map 该OverlayManager所管理覆盖物所在的BaiduMap对象
     */
    public OverlayManager(BaiduMap map) {
        this.map = map;
        // The fields are still null when this runs, so both lists are always created new for each
        // instance.
        if (optionsList==null) {
            optionsList = new ArrayList<>();
        }
        if (overlays==null) {
            overlays = new ArrayList<>();
        }
    }
}
