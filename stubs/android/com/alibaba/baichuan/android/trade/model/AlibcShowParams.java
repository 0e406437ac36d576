/*
 * Plain stand-in for the Alibaba trade SDK's show parameters (open type and back-button flag).
 */
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {

    private final OpenType openType;
    private final boolean backButton;

    public AlibcShowParams(OpenType openType, boolean backButton) {
        this.openType = openType;
        this.backButton = backButton;
    }
}
