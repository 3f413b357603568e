/*
 * Stand-in for the Baidu search SDK's GeoCoder. Baidu's servers cannot be asked, so a reverse
 * geocode answers from places.json beside this class (a class resource: name, address, lat, lng
 * in bd09ll): the places nearest the point, nearest first. The answer reaches the listener on the
 * main thread, as the SDK's does.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Answers a reverse geocode from places.json, read once and shared by every instance, rather than
 * from a server: a posted task sorts all places by great-circle distance from the point and hands
 * at most ten, nearest first, to the listener. The listener is read when the task runs, and with
 * none set the answer is dropped; reverseGeoCode itself always returns true.
 */
public class GeoCoder {
    private static final int MAX_POIS = 10;
    private static Place[] places;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult(nearestPois(option.location));
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    private static List<PoiInfo> nearestPois(final LatLng point) {
        List<Place> sorted = new ArrayList<>(Arrays.asList(loadPlaces()));
        Collections.sort(sorted, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a), distance(point, b));
            }
        });
        List<PoiInfo> pois = new ArrayList<>();
        for (Place place : sorted.subList(0, Math.min(MAX_POIS, sorted.size()))) {
            PoiInfo info = new PoiInfo();
            info.name = place.name;
            info.address = place.address;
            info.location = new LatLng(place.lat, place.lng);
            pois.add(info);
        }
        return pois;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng point, Place place) {
        double lat1 = Math.toRadians(point.latitude);
        double lat2 = Math.toRadians(place.lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.lng - point.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static synchronized Place[] loadPlaces() {
        if (places == null) {
            try (Reader reader = new InputStreamReader(GeoCoder.class.getResourceAsStream("places.json"),
                    StandardCharsets.UTF_8)) {
                places = new Gson().fromJson(reader, Place[].class);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return places;
    }

    private static class Place {
        String name;
        String address;
        double lat;
        double lng;
    }
}
