/*
 * Plain stand-in for the Alibaba trade SDK's page base: a trade page is its URL.
 */
package com.alibaba.baichuan.android.trade.page;

public abstract class AlibcBasePage {

    public abstract String getUrl();
}
