/*
 * Public-field holder for a third-party login result: profile data, token, secrets and expiry
 * values, with no validation.
 */
package com.mob.lib;

public class ThirdLoginUser
{
    public String nickname;
    public String gender;
    public String userID;
    public String token;
    public long expiresTime;
    public int expiresIn;
    public String icon;
    public String secret;
    public String secretType;
    public String unionid;
    public String pfkey;
}
