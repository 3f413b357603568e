/*
 * Has the same area fields as CityGoodsGroom, including the city user count, but is not
 * Serializable.
 */
package com.fennetor.application.bean;

public class FindMyCityCount{

    public String areaName;
    public String areaCode;
    public String cityCode;
    public String center;
    public int cityUserNum;
    public int areaId;

}
