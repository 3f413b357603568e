/*
 * Pairs an upload token string with an int count; they start as null and zero.
 */
package com.fennetor.application.bean;

/**
 * 上传图片返回的七牛token,
 */
public class Num {

    public String token;
    public int num;
}
