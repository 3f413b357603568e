/*
 * Holds a status code, a message and a list of area entries, each with an id, codes, a name and a
 * center string.
 */
package com.fennetor.application.bean;

import java.util.List;

public class City {

    public int status;
    public String msg;
    public List<AreaModelsBean> areaModels;

    public static class AreaModelsBean {

        public int areaId;
        public String areaCode;
        public String areaName;
        public String cityCode;
        public String center;
    }
}
