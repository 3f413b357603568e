/*
 * Holds one page of collected goods with paging counters, plus a type value and an isExpand flag
 * that starts false.
 */
package com.fennetor.application.bean;

import java.util.List;

public class Favorite {

    /**
     * The constants are 0 and 1; because int fields default to 0, a new instance's type already
     * equals PARENT_ITEM.
     */
    public static final int PARENT_ITEM = 0;
    public static final int CHILD_ITEM = 1;

    public int nowPage;
    public int totalNumber;
    public int pageCount;
    public int perPage;
    public int type;
    public boolean isExpand;
    /**
     * This list is null until assigned, so check it before iterating.
     */
    public List<UserCollectDtosBean> userCollectDtos;

    public static class UserCollectDtosBean {

        public String userName;
        public String goodTitle;
        public double goodsMoney;
        public int goodsID;
        public String goodsImageUrl;
        public int goodsCollect;
        public int goodsPageView;
        public int collectID;
        public String userLogo;
        public String userAddress;
        public String userTel;
        public int goodsStatus;    //商品的下架状态
    }
}
