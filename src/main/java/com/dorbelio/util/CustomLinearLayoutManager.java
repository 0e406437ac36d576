/*
 * Vertical scrolling is reported as possible only while isScrollEnabled is true and the base
 * manager also allows it, so a horizontal manager stays vertically unscrollable either way and the
 * default true keeps stock behaviour.
 */
package com.dorbelio.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 可关掉竖向滚动的 LinearLayoutManager: 列表放在滚动视图里时由外层滚动.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    private boolean isScrollEnabled = true;

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.isScrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        return isScrollEnabled && super.canScrollVertically();
    }
}
