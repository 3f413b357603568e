/*
 * One page of order records with paging counters, a money total and this-month and last-month
 * doubles.
 */
package com.fennetor.application.bean;

import java.util.List;

public class OrderList {

    public int totalNumber;
    public double money;
    public int pageCount;
    public double ThisMonth;
    public double LastMonth;
    public int perPage;
    public int nowPage;
    public List<TaobaoOrderModelsBean> taobaoOrderModels;

    /**
     * Every field of an order entry is a string, including prices, commission and times, so
     * convert before doing arithmetic.
     */
    public static class TaobaoOrderModelsBean {

        public String itemTitle;
        public String tkStatus;
        public String pubSharePrefee;
        public String alipayTotalPrice;
        public String totalCommissionFee;
        public String pictUrl;
        public String createTime;
        public String tradeId;
    }
}
