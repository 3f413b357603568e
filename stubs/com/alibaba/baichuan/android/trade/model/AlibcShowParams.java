// Stand-in for Alibaba Baichuan's AlibcShowParams: how AlibcTrade.show opens its page. The system
// viewer opened through ACTION_VIEW takes no further options, so the flag is only kept.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public final OpenType openType;
    public final boolean flag;

    public AlibcShowParams(OpenType openType, boolean flag) {
        this.openType = openType;
        this.flag = flag;
    }
}
