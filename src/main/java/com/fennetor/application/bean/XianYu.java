/*
 * Bundles three independent parts: a street goods entry, a goods record and an advert record, any
 * of which may be null.
 */
package com.fennetor.application.bean;

public class XianYu {

    public StreetGoodsGroom.GoodsDataDtosBean goodsDataDtosBean;

    public GoodsDataDtoBean goodsDataDto;

    public static class GoodsDataDtoBean {

        public int id;
        public String title;
        public double price;
        public String images;
        public int pageviews;
        public int xyGoodsCollect;
        public String addr;
        /**
         * latestdate is a long, like the nCreateTime timestamps elsewhere.
         */
        public long latestdate;
        public String user;
        public String userpic;
    }

    public XianYu.AdvertModelsBean advertModels;

    /**
     * Has the same fields as GoodsInfo.AdvertModelsBean but is its own type.
     */
    public static class AdvertModelsBean {

        public String nAdvertDetail;
        public int nAdvertId;
        public String nAdvertTitle;
        public String nAdvertImage;
        public String nAdvertUrl;
        public long nCreateTime;
    }
}
