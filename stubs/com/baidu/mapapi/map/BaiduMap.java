/*
 * Stand-in for the Baidu map SDK's BaiduMap: the state of one MapView. It keeps the map status
 * and the overlays, moves to a MapStatusUpdate and tells the OnMapStatusChangeListener (on the
 * main thread, after the caller's code has run, as the SDK's animation does), and hands marker
 * taps to the OnMarkerClickListener. There is no tile renderer: the MapView shows the markers.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    static final int REASON_GESTURE = 1;
    static final int REASON_DEVELOPER_ANIMATION = 3;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<>();
    // The SDK opens on Beijing at zoom 12 until told otherwise.
    private MapStatus mapStatus = new MapStatus(new LatLng(39.915, 116.404), 12.0f);
    private boolean myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private OnMarkerClickListener markerClickListener;
    private OnMapStatusChangeListener mapStatusChangeListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mapStatusChangeListener = listener;
    }

    MapStatus getMapStatus() {
        return mapStatus;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay(this);
        overlays.add(overlay);
        mapView.onOverlayAdded(overlay);
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            mapView.onOverlayRemoved(overlay);
        }
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            removeOverlay(overlay);
        }
    }

    /** Moves the map; the listener hears start, change and finish once the caller has returned. */
    public void animateMapStatus(final MapStatusUpdate update) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                startStatusChange(REASON_DEVELOPER_ANIMATION);
                changeStatus(update.applyTo(mapStatus));
                finishStatusChange();
            }
        });
    }

    /**
     * A tap on a marker: what a touch on the MapView at the marker's picture calls. Returns
     * whether the listener handled it.
     */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    void startStatusChange(int reason) {
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeStart(mapStatus);
            mapStatusChangeListener.onMapStatusChangeStart(mapStatus, reason);
        }
    }

    void changeStatus(MapStatus status) {
        mapStatus = status;
        mapView.requestLayout();
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChange(status);
        }
    }

    void finishStatusChange() {
        if (mapStatusChangeListener != null) {
            mapStatusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    /** Drops pending status changes (the MapView is being destroyed). */
    void destroy() {
        handler.removeCallbacksAndMessages(null);
        clear();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);

        void onMarkerDragStart(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
