/*
 * Holds the key and hash strings of an upload result; both start null.
 */
package com.fennetor.application.bean;

/**
 * 上传图片返回的七牛信息
 */
public class Qiniu {

    public String key;
    public String hash;
}
