// Stand-in for Alibaba Baichuan's trade result: here, the Taobao page that was opened.
package com.alibaba.baichuan.android.trade.model;

public class AlibcTradeResult {
    public final String url;

    public AlibcTradeResult(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "AlibcTradeResult{url=" + url + "}";
    }
}
