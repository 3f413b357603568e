/*
 * Stand-in for the Baidu search SDK's PoiInfo: one place (name, address, point). Parcelable, as
 * the app passes it back through an Intent.
 */
package com.baidu.mapapi.search.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

/**
 * Holds a place's name, address and point, and parcels them as two strings, a presence flag, then
 * latitude and longitude only when a point is set.
 */
public class PoiInfo implements Parcelable {
    public String name;
    public String address;
    public LatLng location;

    public PoiInfo() {
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        dest.writeInt(location != null ? 1 : 0);
        if (location != null) {
            dest.writeDouble(location.latitude);
            dest.writeDouble(location.longitude);
        }
    }

    public static final Creator<PoiInfo> CREATOR = new Creator<PoiInfo>() {
        @Override
        public PoiInfo createFromParcel(Parcel source) {
            PoiInfo info = new PoiInfo();
            info.name = source.readString();
            info.address = source.readString();
            if (source.readInt() == 1) {
                info.location = new LatLng(source.readDouble(), source.readDouble());
            }
            return info;
        }

        @Override
        public PoiInfo[] newArray(int size) {
            return new PoiInfo[size];
        }
    };
}
