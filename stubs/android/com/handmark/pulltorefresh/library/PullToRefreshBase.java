// Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library, the served 2.1.1
// apklib lacks members that this app calls): a small working replacement holding only those members.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

/**
 * A LinearLayout that wraps a refreshable view created in code. When the refreshable view is at
 * its start (or end) edge and the finger moves further, the header (or footer) loading layout
 * shows, growing with the pull. Released past the threshold, it stays shown in its refreshing
 * state and the OnRefreshListener is called; onRefreshComplete hides it again. A pull from an end
 * is only possible when a loading layout is set for that end. Children declared inside the widget
 * in layout XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which end a loading layout belongs to. */
    public enum Mode {
        PULL_FROM_START,
        PULL_FROM_END
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private enum State {
        RESET,
        PULL_TO_REFRESH,
        RELEASE_TO_REFRESH,
        REFRESHING
    }

    /** With friction the loading layout moves half the finger's distance. */
    private static final float FRICTION = 2.0f;
    /** Pull distance (after friction) past which a release refreshes. */
    private static final int REFRESH_THRESHOLD_DP = 60;

    private final T mRefreshableView;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mHasPullUpFriction = true;

    private final int mTouchSlop;
    private final int mThreshold;
    private State mState = State.RESET;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mIsBeingDragged = false;
    private float mInitialX, mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(getPullOrientation());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mThreshold = (int) (REFRESH_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        mRefreshableView = createRefreshableView(context);
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
    }

    /** Creates the wrapped view. */
    protected abstract T createRefreshableView(Context context);

    /** VERTICAL: the header sits at the top, the footer at the bottom; HORIZONTAL: left and right. */
    protected int getPullOrientation() {
        return VERTICAL;
    }

    /** True when the refreshable view cannot scroll further towards its start. */
    protected boolean isReadyForPullStart() {
        return getPullOrientation() == VERTICAL ? !mRefreshableView.canScrollVertically(-1)
                : !mRefreshableView.canScrollHorizontally(-1);
    }

    /** True when the refreshable view cannot scroll further towards its end. */
    protected boolean isReadyForPullEnd() {
        return getPullOrientation() == VERTICAL ? !mRefreshableView.canScrollVertically(1)
                : !mRefreshableView.canScrollHorizontally(1);
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Sets the layout shown while pulling from the start; replaces any earlier one. */
    public void setHeaderLayout(LoadingLayout layout) {
        if (mHeaderLayout != null) {
            removeView(mHeaderLayout);
        }
        mHeaderLayout = layout;
        addLoadingLayout(layout, 0);
    }

    /** Sets the layout shown while pulling from the end; replaces any earlier one. */
    public void setFooterLayout(LoadingLayout layout) {
        if (mFooterLayout != null) {
            removeView(mFooterLayout);
        }
        mFooterLayout = layout;
        addLoadingLayout(layout, -1);
    }

    /** true: the loading layout follows the pull at half the finger's distance; false: one to one. */
    public void setHasPullUpFriction(boolean hasFriction) {
        mHasPullUpFriction = hasFriction;
    }

    /** True while the header is shown, i.e. during a refresh started from the header. */
    public boolean isShownHeader() {
        return mHeaderLayout != null && mHeaderLayout.getVisibility() == View.VISIBLE;
    }

    /** Ends the refresh: hides the header or footer and resets it. */
    public final void onRefreshComplete() {
        if (mState == State.REFRESHING) {
            setState(State.RESET);
        }
    }

    /** XML children go into the refreshable view (a ScrollView's content, for instance). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDragIfPulled(event)) {
                    pullEvent(event);
                }
                break;
            default:
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // No child took the touch: keep the gesture when a pull could start from here.
                mInitialX = event.getX();
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return (mHeaderLayout != null && isReadyForPullStart())
                        || (mFooterLayout != null && isReadyForPullEnd());
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(event);
                if (mIsBeingDragged) {
                    pullEvent(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Released past the threshold refreshes; a cancelled gesture only hides.
                    boolean release = event.getActionMasked() == MotionEvent.ACTION_UP
                            && mState == State.RELEASE_TO_REFRESH;
                    setState(release ? State.REFRESHING : State.RESET);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** Starts a pull when the finger has moved past the slop beyond an edge that has a layout. */
    private boolean startDragIfPulled(MotionEvent event) {
        if (mIsBeingDragged || mState == State.REFRESHING) {
            return false;
        }
        boolean vertical = getPullOrientation() == VERTICAL;
        float diff = vertical ? event.getY() - mInitialY : event.getX() - mInitialX;
        float oppositeDiff = vertical ? event.getX() - mInitialX : event.getY() - mInitialY;
        if (Math.abs(diff) <= mTouchSlop || Math.abs(diff) <= Math.abs(oppositeDiff)) {
            return false;
        }
        if (diff > 0 && mHeaderLayout != null && isReadyForPullStart()) {
            mCurrentMode = Mode.PULL_FROM_START;
        } else if (diff < 0 && mFooterLayout != null && isReadyForPullEnd()) {
            mCurrentMode = Mode.PULL_FROM_END;
        } else {
            // The view scrolls instead; a later pull is measured from here.
            mInitialX = event.getX();
            mInitialY = event.getY();
            return false;
        }
        mIsBeingDragged = true;
        return true;
    }

    /** Sizes the pulled loading layout to the pull distance and tells it pull or release. */
    private void pullEvent(MotionEvent event) {
        float diff = getPullOrientation() == VERTICAL ? event.getY() - mInitialY : event.getX() - mInitialX;
        if (mCurrentMode == Mode.PULL_FROM_END) {
            diff = -diff;
        }
        int distance = Math.round(Math.max(0f, diff) / (mHasPullUpFriction ? FRICTION : 1f));
        showLoadingLayout(currentLayout(), distance);
        State state = distance >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
        if (state != mState) {
            setState(state);
        }
    }

    private void setState(State state) {
        mState = state;
        switch (state) {
            case RESET:
                hideLoadingLayout(mHeaderLayout);
                hideLoadingLayout(mFooterLayout);
                break;
            case PULL_TO_REFRESH:
                currentLayout().pullToRefresh();
                break;
            case RELEASE_TO_REFRESH:
                currentLayout().releaseToRefresh();
                break;
            case REFRESHING:
                showLoadingLayout(currentLayout(), mThreshold);
                currentLayout().refreshing();
                if (mOnRefreshListener != null) {
                    mOnRefreshListener.onRefresh(this);
                }
                break;
        }
    }

    private LoadingLayout currentLayout() {
        return mCurrentMode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    private void addLoadingLayout(LoadingLayout layout, int index) {
        LinearLayout.LayoutParams params = getPullOrientation() == VERTICAL
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setVisibility(View.GONE);
        super.addView(layout, index, params);
    }

    private void showLoadingLayout(LoadingLayout layout, int size) {
        ViewGroup.LayoutParams params = layout.getLayoutParams();
        if (getPullOrientation() == VERTICAL) {
            params.height = size;
        } else {
            params.width = size;
        }
        layout.setLayoutParams(params);
        layout.setVisibility(View.VISIBLE);
    }

    private void hideLoadingLayout(LoadingLayout layout) {
        if (layout != null) {
            layout.setVisibility(View.GONE);
            layout.reset();
        }
    }
}
