// Stand-in for Alibaba Baichuan's AlibcLogin (Taobao sign-in service). There is no Taobao account
// here: showLogin signs in at once and reports success on the main thread.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;

public class AlibcLogin {
    private static AlibcLogin instance;

    private volatile boolean loggedIn;

    public static synchronized AlibcLogin getInstance() {
        if (instance == null) {
            instance = new AlibcLogin();
        }
        return instance;
    }

    public boolean isLogin() {
        return loggedIn;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loggedIn = true;
                callback.onSuccess(0);
            }
        });
    }
}
