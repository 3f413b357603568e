// Stand-in for Alibaba Baichuan's AlibcMyCartsPage: the signed-in user's Taobao cart.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {
    @Override
    public String getUrl() {
        return "https://h5.m.taobao.com/mlapp/cart.html";
    }
}
