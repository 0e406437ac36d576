/*
 * One listener gets every scroll change; with none set, the view scrolls as a plain ScrollView.
 * The fade distance is converted to pixels once, in the three-argument constructor that the others
 * delegate to.
 */
package com.dorbelio.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 商品详情页的滚动容器. 滚动时报告方向 (onSlideUp / onSlideDown) 和标题栏的透明度 onSlide(alpha):
 * 页面在顶部时 alpha 为 0, 向上滚过 FADE_HEIGHT_DP 后为 255.
 */
public class LctPullPushLayout extends ScrollView {

    /** 透明度从 0 渐变到 255 所用的滚动距离 (dp) */
    private static final int FADE_HEIGHT_DP = 300;

    private OnTouchEventMoveListener mTouchEventMoveListener;
    private int mOriginalHeaderHeight;

    public LctPullPushLayout(Context context) {
        this(context, null);
    }

    public LctPullPushLayout(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public LctPullPushLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 300 dp at density 3.0 gives 900 px, so the bar reaches full opacity 900 px into the
        // scroll.
        mOriginalHeaderHeight = (int) (FADE_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setOnTouchEventMoveListener(OnTouchEventMoveListener listener) {
        this.mTouchEventMoveListener = listener;
    }

    /** 内容按自身全高测量 (不以本视图的高度为提示), 里面的列表才排出全部的行. */
    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                           int parentHeightMeasureSpec, int heightUsed) {
        super.measureChildWithMargins(child, parentWidthMeasureSpec, widthUsed,
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightUsed);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The super call above has already run, so ScrollView's own handling happens even without
        // a listener.
        if (mTouchEventMoveListener == null) return;

        // 顶部渐变区域还露出的高度
        int headerHeight = Math.max(0, mOriginalHeaderHeight - t);
        // Equal offsets, as in a horizontal-only change, fire neither direction callback, yet
        // onSlide below still runs. With a 900 px fade, t = 300 passes headerHeight 600, and any t
        // past 900 passes 0.
        if (t > oldt) {
            mTouchEventMoveListener.onSlideUp(mOriginalHeaderHeight, headerHeight);
        } else if (t < oldt) {
            mTouchEventMoveListener.onSlideDown(mOriginalHeaderHeight, headerHeight);
        }

        // Multiplying before dividing keeps small offsets in integer math: t = 300 over 900 px
        // gives 300 * 255 / 900 = 85; beyond 900 it caps at 255, and a negative t from overscroll
        // counts as 0.
        int alpha = Math.min(255, Math.max(0, t) * 255 / mOriginalHeaderHeight);
        mTouchEventMoveListener.onSlide(alpha);
    }

    public interface OnTouchEventMoveListener {
        /** 向下滑 (内容往下, 回到顶部方向) */
        void onSlideDown(int mOriginalHeaderHeight, int mHeaderHeight);

        /** 向上滑 (内容往上) */
        void onSlideUp(int mOriginalHeaderHeight, int mHeaderHeight);

        /** 标题栏透明度 0..255 */
        void onSlide(int alpha);
    }
}
