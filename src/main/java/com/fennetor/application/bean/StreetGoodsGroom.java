/*
 * Holds an advert count and a list of goods entries; XianYu reuses the nested Serializable entry
 * type.
 */
package com.fennetor.application.bean;

import java.io.Serializable;
import java.util.List;

public class StreetGoodsGroom {

    public int advertNum;

    public List<GoodsDataDtosBean> goodsDataDtos;

    public static class GoodsDataDtosBean implements Serializable {

        public int id;
        public int goodstypeId;
        public String user;
        public String userpic;
    }
}
