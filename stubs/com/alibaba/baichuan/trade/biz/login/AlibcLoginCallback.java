// Stand-in for Alibaba Baichuan's AlibcLoginCallback: the end of AlibcLogin.showLogin.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {
    void onSuccess(int loginResult);

    void onFailure(int code, String msg);
}
