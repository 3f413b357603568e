/*
 * Holds the union id, open id and nickname as strings that can only be read, through getters;
 * there are no setters.
 */
package com.fennetor.application.bean;

/**
 * The user's WeChat sign-in data.
 */
public class WeChatAuthorization {

    private String unionid;
    private String openid;
    private String nickname;

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }
}
