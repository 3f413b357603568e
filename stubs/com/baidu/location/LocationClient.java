/*
 * Stand-in for the Baidu location SDK's LocationClient. There is no GPS or network locating: the
 * position is taken from Java system properties baidu.location.lat, baidu.location.lng,
 * baidu.location.city and baidu.location.address (default: a point in central Chongqing), read at
 * each report. After start() it reports to the registered listeners on the main thread, once, or
 * every scan span while started when the span is 1000 ms or more (as the SDK does).
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation currentLocation() {
        double latitude = Double.parseDouble(System.getProperty("baidu.location.lat", "29.563"));
        double longitude = Double.parseDouble(System.getProperty("baidu.location.lng", "106.551"));
        if (!option.isNeedAddress) {
            return new BDLocation(latitude, longitude, null, null);
        }
        return new BDLocation(latitude, longitude,
                System.getProperty("baidu.location.city", "重庆市"),
                System.getProperty("baidu.location.address", "中国重庆市渝中区人民路173号"));
    }
}
