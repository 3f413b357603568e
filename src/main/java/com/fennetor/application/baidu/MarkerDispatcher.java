/*
 * Routes Baidu map marker click and drag events to the group each marker belongs to. Markers added
 * through a MarkerGroup are put on the map and recorded in groupsByMarker, which every group of
 * this dispatcher shares. Each incoming event looks up the marker's group and calls that group's
 * listener. Removing a marker through either the group or the dispatcher clears the map entry and
 * takes the marker off the map.
 */
package com.fennetor.application.baidu;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MarkerDispatcher implements BaiduMap.OnMarkerClickListener, BaiduMap.OnMarkerDragListener {

    public class MarkerGroup {
        /**
         * Explicit handle to the enclosing dispatcher, used to reach its map and shared
         * marker-to-group table.
         */
        MarkerDispatcher dispatcher = MarkerDispatcher.this;
        /** 当前group中有的标注 */
        private Set<Marker> markers = new HashSet<>();
        /** 当前group中标注的事件响应器 */
        private BaiduMap.OnMarkerClickListener clickListener;
        private BaiduMap.OnMarkerDragListener dragListener;

        /**
         * 添加一个标注
         * @param options 标注的属性信息
         * @return 添加好的标记
         */
        public Marker addMarker(MarkerOptions options){
            // The cast needs options that produce a Marker overlay.
            Marker marker = (Marker)dispatcher.map.addOverlay(options);
            markers.add(marker);
            dispatcher.groupsByMarker.put(marker, this);
            return marker;
        }

        /**
         * 从当前的group中删除标注
         * @param marker 要删除的标注
         * @return 是否删除成功
         */
        public boolean removeMarker(Marker marker){
            // Only a marker held by this group is removed; for any other marker nothing changes
            // and false is returned.
            if (markers.remove(marker)){
                dispatcher.groupsByMarker.remove(marker);
                marker.remove();
                return true;
            }
            return false;
        }
    }

    private BaiduMap map;
    /**
     * Each marker maps to exactly one group; a marker added again through a second group would be
     * reassigned to that group here.
     */
    private Map<Marker, MarkerGroup> groupsByMarker = new HashMap<>();

    public MarkerDispatcher(BaiduMap map) {
        this.map = map;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Markers not added through a group, or groups without a click listener, give false.
        MarkerGroup group = groupsByMarker.get(marker);
        if (group != null && group.clickListener!=null) {
            return group.clickListener.onMarkerClick(marker);
        }
        return false;
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        MarkerGroup group = groupsByMarker.get(marker);
        if (group != null && group.dragListener != null){
            group.dragListener.onMarkerDragStart(marker);
        }
    }

    @Override
    public void onMarkerDrag(Marker marker) {
        MarkerGroup group = groupsByMarker.get(marker);
        if (group != null && group.dragListener != null){
            group.dragListener.onMarkerDrag(marker);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        MarkerGroup group = groupsByMarker.get(marker);
        if (group != null && group.dragListener != null){
            group.dragListener.onMarkerDragEnd(marker);
        }
    }

    /**
     * 从dispatcher中删除一个标注，找到相应的group，并从group中删除当前标注
     * @param marker 要删除的marker
     * @return 是否删除成功，如果标注并没有设置group，则返回false
     */
    public boolean removeMarker(Marker marker){
        // Finds the owning group first, so a marker added straight to the map, and not through a
        // group, is left alone.
        MarkerGroup group = groupsByMarker.get(marker);
        if(group != null){
            return group.removeMarker(marker);
        }
        return false;
    }
}
