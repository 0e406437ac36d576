// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, the served 2.1.1
// apklib lacks members that this app calls): a small working replacement holding only those members.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A HorizontalScrollView (its content declared inside the widget in XML), pulled sideways. */
public class PullToRefreshHorizontalScrollView extends PullToRefreshBase<HorizontalScrollView> {

    public PullToRefreshHorizontalScrollView(Context context) {
        super(context);
    }

    public PullToRefreshHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected HorizontalScrollView createRefreshableView(Context context) {
        return new HorizontalScrollView(context);
    }

    @Override
    protected int getPullOrientation() {
        return HORIZONTAL;
    }
}
