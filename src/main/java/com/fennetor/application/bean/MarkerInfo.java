/*
 * Serializable pair of a Baidu map LatLng position and an int image value, both set in the
 * constructor and changeable through setters.
 */
package com.fennetor.application.bean;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

/**
 * 用来设置Marker的位置和图标
 */
public class MarkerInfo implements Serializable {
    private LatLng latLng;
    /**
     * This stores an int value, not a view object.
     */
    private int imageView;

    public MarkerInfo(LatLng latLng, int imageView) {
        this.latLng = latLng;
        this.imageView = imageView;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public int getImageView() {
        return imageView;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setImageView(int imageView) {
        this.imageView = imageView;
    }


}
