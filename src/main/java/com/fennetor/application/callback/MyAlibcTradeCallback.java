/*
 * Turns the two outcomes of a trade page into log lines: info with the whole result on success,
 * error with the code and message on failure.
 */
package com.fennetor.application.callback;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcTradeResult;
import com.pridevik.lib.Logger;

/**
 * Logs the outcome of a Baichuan trade page (AlibcTrade.show).
 */
public class MyAlibcTradeCallback implements AlibcTradeCallback {

    @Override
    public void onTradeSuccess(AlibcTradeResult result) {
        Logger.info("trade success: " + result);
    }

    @Override
    public void onFailure(int code, String msg) {
        Logger.error("trade failure: " + code + " " + msg);
    }
}
