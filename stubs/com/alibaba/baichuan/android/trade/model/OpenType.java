// Stand-in for Alibaba Baichuan's OpenType: how a trade page is opened. Auto: the Taobao app when
// installed, else the browser (the system chooses through ACTION_VIEW).
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    Auto
}
