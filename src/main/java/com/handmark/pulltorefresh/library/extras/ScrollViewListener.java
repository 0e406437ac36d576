package com.handmark.pulltorefresh.library.extras;

import com.handmark.pulltorefresh.library.internal.MyScrollView;

/**
 * Receives scroll position changes of a {@link MyScrollView}.
 */
public interface ScrollViewListener {
    /**
     * Implementations receive the source view first, then its current and previous scroll
     * coordinates.
     */
    void onScrollChanged(MyScrollView scrollView,  
            int x, int y, int oldx, int oldy);  
}
