// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, the served 2.1.1
// apklib lacks members that this app calls): a small working replacement holding only those members.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.widget.FrameLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * The header or footer view of a pull-to-refresh widget. The widget sizes it to the pull and calls
 * the state methods; subclasses supply the content and show each state.
 */
public abstract class LoadingLayout extends FrameLayout {

    private final PullToRefreshBase.Mode mMode;

    public LoadingLayout(Context context, PullToRefreshBase.Mode mode) {
        super(context);
        mMode = mode;
    }

    /** PULL_FROM_START for a header, PULL_FROM_END for a footer. */
    public final PullToRefreshBase.Mode getMode() {
        return mMode;
    }

    /** Pulled, not yet far enough to refresh on release. */
    public abstract void pullToRefresh();

    /** Pulled far enough: releasing now refreshes. */
    public abstract void releaseToRefresh();

    /** Released: the refresh is running. */
    public abstract void refreshing();

    /** Hidden again: back to the first state. */
    public abstract void reset();
}
