/*
 * Only the height measurement differs from GridView; width and everything else stay stock.
 */
package com.dorbelio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 放在滚动视图里的 GridView: 按全部内容的高度测量, 不再自己滚动.
 */
public class MyGridView extends GridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度给到最大, 让所有行都展开
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        // Under AT_MOST the grid adds up the heights of all its rows instead of sizing to one row
        // as under UNSPECIFIED; MAX_VALUE >> 2 fits because a MeasureSpec keeps its mode in the
        // top two bits.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
