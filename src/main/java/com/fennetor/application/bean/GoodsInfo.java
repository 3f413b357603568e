/*
 * Groups a user record with its list of goods summaries and a single advert record; the user part
 * also has a focus flag and an int real-name value.
 */
package com.fennetor.application.bean;

import java.util.List;

public class GoodsInfo {

    public UserAndGoodsDtoBean userAndGoodsDto;
    public AdvertModelsBean advertModels;

    public static class UserAndGoodsDtoBean {

        public boolean focus;
        public String nName;
        public String nLogo;
        public int nId;
        public String nSynopsis;
        public int nIsRealName;

        /**
         * This list is null until assigned, so check it before iterating.
         */
        public List<GoodsSynopsisDtosBean> goodsSynopsisDtos;

        public static class GoodsSynopsisDtosBean {

            public int nGoodsId;
            public String nTel;
            public int nCollectView;
            public String nImageUrl;
            public double nMoney;
            public double nCostMoney;
            public int nPageView;
            public String nTitle;
        }

    }

    /**
     * Has the same fields as XianYu.AdvertModelsBean but is a separate type, so values must be
     * copied between the two.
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
