// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, the served 2.1.1
// apklib lacks members that this app calls): a small working replacement holding only those members.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView (its content declared inside the widget in XML) that refreshes on a pull past either end. */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context) {
        return new ScrollView(context);
    }
}
