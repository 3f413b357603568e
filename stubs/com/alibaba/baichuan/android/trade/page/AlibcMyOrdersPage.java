// Stand-in for Alibaba Baichuan's AlibcMyOrdersPage: the signed-in user's Taobao orders, opened at
// one tab (0 all, 1 to pay, 2 to send, 3 to receive, 4 to rate); allOrders: list every order, not
// only those placed through this app.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {
    private static final String[] TABS = {"all", "waitPay", "waitSend", "waitConfirm", "waitRate"};

    private final int status;
    private final boolean allOrders;

    public AlibcMyOrdersPage(int status, boolean allOrders) {
        this.status = status;
        this.allOrders = allOrders;
    }

    @Override
    public String getUrl() {
        String tab = status >= 0 && status < TABS.length ? TABS[status] : TABS[0];
        return "https://h5.m.taobao.com/mlapp/olist.html?tabCode=" + tab + (allOrders ? "" : "&appOnly=true");
    }
}
