/*
 * Combines one goods record, one user record and an isCollect flag into a single object.
 */
package com.fennetor.application.bean;

public class GoodsDetails {

    public GoodsBean goods;
    public boolean isCollect;

    public UserModelBean userModel;

    /**
     * Latitude and longitude are strings, so parse them before any numeric use; nCreateTime is a
     * long.
     */
    public static class GoodsBean {
        public int nId;
        public int nUserId;
        public String nLatitude;
        public String nLongitude;
        public String nImageUrl;
        public long nCreateTime;
        public String nDetail;
        public double nMoney;
        public double nCostMoney;
        public String nTitle;
        public String nTel;
        public int nCollectView;
        public int nStatus;
        public int nPageView;
    }

    public static class UserModelBean {
        public int nSex;
        public String nLogo;
        /**
         * Here nCreditMoney is a double, while User.UserModelBean declares it as an int.
         */
        public double nCreditMoney;
        public int nId;
        public String nName;
        public String nSynopsis;
        public long nCreateTime;
        public int nIsClosure;//是否已成功注消 1 == 成功 0 == 否
        public int nIsOpen;
        public int nIsRealName;//是否已认证 1 == 成功 0 == 否
    }
}
