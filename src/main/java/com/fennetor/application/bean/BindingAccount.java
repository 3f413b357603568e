/*
 * Holds two flags saying whether an Alipay account and a WeChat account are bound.
 */
package com.fennetor.application.bean;

public class BindingAccount {

    public boolean isBindingAlipay;
    public boolean isBindingWechat;
}
