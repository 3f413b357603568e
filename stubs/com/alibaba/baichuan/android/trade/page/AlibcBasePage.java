// Stand-in for Alibaba Baichuan's AlibcBasePage: a Taobao page AlibcTrade.show can open, by URL.
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {
    public abstract String getUrl();
}
