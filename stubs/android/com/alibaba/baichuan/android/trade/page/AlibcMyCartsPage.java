/*
 * Plain stand-in for the Alibaba trade SDK's cart page (the shop host is a non-routable example).
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyCartsPage extends AlibcBasePage {

    @Override
    public String getUrl() {
        return "https://cart.m.tmall.example/cart.htm";
    }
}
