/*
 * A collect flag plus one goods record; the record has XianYu.GoodsDataDtoBean's fields plus
 * content and userinfor strings, yet is a separate type.
 */
package com.fennetor.application.bean;

public class XianYuDetails {

    public boolean isCollect;
    public GoodsDataDtoBean goodsDataDto;

    public static class GoodsDataDtoBean {

        public int id;
        public String title;
        public String content;
        public double price;
        public String images;
        public int pageviews;
        public int xyGoodsCollect;
        public String addr;
        public long latestdate;
        public String user;
        public String userpic;
        public String userinfor;
    }
}
