/*
 * Flat record that holds goods fields (title, money, views, image) together with user fields
 * (name, logo, sex, synopsis, real-name value).
 */
package com.fennetor.application.bean;

public class RecommendGoods {

    public int nCollectView;
    public int nUserId;
    public String nImageUrl;
    public long nCreateTime;
    public String nAddress;
    public double nMoney;
    public int classify;
    public int nSex;
    public String nTitle;
    public String nLogo;
    public double nCostMoney;
    public String nName;
    public int nId;
    public int nPageView;
    public String nSynopsis;
    public int nIsRealName;
}
