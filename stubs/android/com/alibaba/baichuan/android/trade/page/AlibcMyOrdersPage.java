/*
 * Plain stand-in for the Alibaba trade SDK's orders page (the shop host is a non-routable example):
 * status picks the orders tab (0 all, 1 to 4 the order states), allOrder shows orders from every source.
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

    private final int status;
    private final boolean allOrder;

    public AlibcMyOrdersPage(int status, boolean allOrder) {
        this.status = status;
        this.allOrder = allOrder;
    }

    @Override
    public String getUrl() {
        return "https://trade.m.tmall.example/orders.htm?status=" + status + "&all=" + allOrder;
    }
}
