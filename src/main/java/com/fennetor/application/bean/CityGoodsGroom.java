/*
 * Serializable record of one area: name, area and city codes, a center string, area id and city
 * user count.
 */
package com.fennetor.application.bean;

import java.io.Serializable;

public class CityGoodsGroom implements Serializable{

    public String areaName;
    public String cityCode;
    public String center;
    public int cityUserNum;
    public int areaId;
    public String areaCode;
}
