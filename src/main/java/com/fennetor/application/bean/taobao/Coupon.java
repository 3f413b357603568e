package com.fennetor.application.bean.taobao;

/**
 * Coupon link answer (hcid): {"data":{"coupon_short_url":"..."}}
 */
public class Coupon {

    public DataBean data;

    public static class DataBean {
        public String coupon_short_url;
    }
}
