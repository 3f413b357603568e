// Stand-in for Alibaba Baichuan's AlibcTaokeParams: the affiliate (taoke) ids a trade page is
// opened with; AlibcTrade.show adds them to the page URL.
package com.alibaba.baichuan.trade.biz.core.taoke;

import java.util.Map;

public class AlibcTaokeParams {
    public String pid;
    public String adzoneid;
    public Map<String, String> extraParams;
}
