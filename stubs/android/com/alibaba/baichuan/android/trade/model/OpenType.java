/*
 * Plain stand-in for the Alibaba trade SDK's OpenType (how a trade page is opened).
 */
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5, Native
}
