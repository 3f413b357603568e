/*
 * Holds two lists for map data: goods entries with an id, a user, a picture and a center string,
 * and users with sex, logo, goods count and coordinates.
 */
package com.fennetor.application.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 地图数据
 */
public class NearUser {

    public List<GoodsDataDtosBean> goodsDataDtos;
    public List<UserDtosBean> userDtos;

    public static class GoodsDataDtosBean implements Serializable{

        public int id;
        public String user;
        public String userpic;

        public String goodsCenter;
    }

    public static class UserDtosBean implements Serializable{

        public int nSex;
        /**
         * These coordinates are strings, unlike the LatLng in MarkerInfo, so parse them before
         * use.
         */
        public String nUserLatitude;
        public String nLogo;
        public int nId;
        public String nName;
        public String nUserLongitude;
        public int nGoodsNum;
    }
}
