/*
 * Pairs a type name with its numeric classify id; the fields start as null and zero.
 */
package com.fennetor.application.bean;

public class Classify {


    public String typeName;

    public int goodsClassifyId;

}
