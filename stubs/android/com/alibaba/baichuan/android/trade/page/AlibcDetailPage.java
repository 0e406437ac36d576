/*
 * Plain stand-in for the Alibaba trade SDK's item detail page (the shop host is a non-routable example).
 */
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {

    private final String itemId;

    public AlibcDetailPage(String itemId) {
        this.itemId = itemId;
    }

    @Override
    public String getUrl() {
        return "https://detail.m.tmall.example/item.htm?id=" + itemId;
    }
}
