/*
 * Stand-in for the Baidu map SDK's MapView. The real one renders map tiles with native code; this
 * one draws no tiles. It shows each Marker of its BaiduMap as a child ImageView (tag = the Marker)
 * placed on a Web-Mercator projection of the map status, so tapping a marker's picture reaches
 * BaiduMap.performMarkerClick. A one-finger drag pans and a pinch zooms, reporting to the map's
 * OnMapStatusChangeListener as the SDK's gestures do.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends ViewGroup {
    private static final float MIN_ZOOM = 4.0f;
    private static final float MAX_ZOOM = 21.0f;

    private final BaiduMap map = new BaiduMap(this);
    private final ScaleGestureDetector scaleDetector;
    private final int touchSlop;
    private float lastX;
    private float lastY;
    private boolean moving;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startGesture();
                zoomBy(detector.getScaleFactor());
                return true;
            }
        });
    }

    public BaiduMap getMap() {
        return map;
    }

    /** Nothing to resume: there is no render thread. */
    public void onResume() {
    }

    /** Nothing to pause: there is no render thread. */
    public void onPause() {
    }

    /** Drops the overlays and any status change still pending. */
    public void onDestroy() {
        map.destroy();
    }

    void onOverlayAdded(Overlay overlay) {
        final Marker marker = (Marker) overlay;
        ImageView view = new ImageView(getContext());
        view.setImageBitmap(marker.icon.bitmap);
        view.setTag(marker);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.performMarkerClick(marker);
            }
        });
        // Children are drawn in order and hit-tested in reverse, so keep them sorted by zIndex.
        int index = getChildCount();
        while (index > 0 && ((Marker) getChildAt(index - 1).getTag()).zIndex > marker.zIndex) {
            index--;
        }
        addView(view, index);
    }

    void onOverlayRemoved(Overlay overlay) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getTag() == overlay) {
                removeViewAt(i);
                return;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, unspecified);
        }
    }

    /** Puts each marker's picture with its bottom centre on the marker's point. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        double centreX = worldX(status.target.longitude);
        double centreY = worldY(status.target.latitude);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LatLng position = ((Marker) child.getTag()).position;
            int x = (int) Math.round((worldX(position.longitude) - centreX) * size + (r - l) / 2.0);
            int y = (int) Math.round((worldY(position.latitude) - centreY) * size + (b - t) / 2.0);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            child.layout(x - width / 2, y - height, x - width / 2 + width, y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                moving = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Go on panning from the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    break;
                }
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                if (!moving && Math.hypot(dx, dy) < touchSlop) {
                    break;
                }
                startGesture();
                panBy(dx, dy);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moving) {
                    moving = false;
                    map.finishStatusChange();
                }
                break;
        }
        return true;
    }

    private void startGesture() {
        if (!moving) {
            moving = true;
            map.startStatusChange(BaiduMap.REASON_GESTURE);
        }
    }

    private void panBy(float dx, float dy) {
        MapStatus status = map.getMapStatus();
        double size = worldSize(status.zoom);
        double x = worldX(status.target.longitude) - dx / size;
        double y = worldY(status.target.latitude) - dy / size;
        map.changeStatus(new MapStatus(new LatLng(latitudeOf(y), longitudeOf(x)), status.zoom));
    }

    private void zoomBy(float factor) {
        MapStatus status = map.getMapStatus();
        float zoom = status.zoom + (float) (Math.log(factor) / Math.log(2));
        map.changeStatus(new MapStatus(status.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom))));
    }

    /** Pixels across the whole world at this zoom (256 at zoom 0). */
    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude to 0..1 across the world. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to 0..1 down the world (Mercator). */
    private static double worldY(double latitude) {
        double phi = Math.toRadians(latitude);
        return (1 - Math.log(Math.tan(phi) + 1 / Math.cos(phi)) / Math.PI) / 2;
    }

    private static double longitudeOf(double x) {
        return x * 360 - 180;
    }

    private static double latitudeOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
