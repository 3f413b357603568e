/*
 * A goods record with coordinates as strings, money as doubles, a label string, and a list of
 * label entries, each with id, name and status.
 */
package com.fennetor.application.bean;

import java.util.List;

public class Publish {

    public int nId;
    public int nUserId;
    public String nLatitude;
    public String nLongitude;
    public String nImageUrl;
    public int nPageView;
    public long nCreateTime;
    public String nDetail;
    public int nCollectView;
    public double nMoney;
    public double nCostMoney;
    public int nStatus;
    public String nTitle;
    /**
     * nLabel and labelModels are separate fields, and nothing here keeps them in step.
     */
    public String nLabel;
    public String nTel;
    public List<LabelModelsBean> labelModels;

    public static class LabelModelsBean {

        public int nId;
        public String nName;
        public int nStatus;
    }
}
