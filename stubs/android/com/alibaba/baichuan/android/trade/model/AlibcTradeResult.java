/*
 * Plain stand-in for the Alibaba trade SDK's trade result (no trade completes here, so it carries nothing).
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcTradeResult {
}
