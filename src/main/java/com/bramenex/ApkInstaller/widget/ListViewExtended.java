/*
 * Lets the list take part in nested scrolling as a child by sending every NestedScrollingChild
 * call to one NestedScrollingChildHelper bound to this view. The helper holds the enabled flag and
 * the parent that is currently receiving the scroll, so each override reads and changes the same
 * state. Nested scrolling is turned on in the constructor, and start and stop both use touch
 * input.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * {@link ListView} that takes part in nested scrolling with its parent.
 * 
 */
public class ListViewExtended extends ListView implements NestedScrollingChild {

    /**
     * Created once per view and never replaced; every override below goes through it, so start,
     * dispatch and stop all see the parent found by the last start.
     */
    private final NestedScrollingChildHelper scrollHelper = new NestedScrollingChildHelper(this);

    public ListViewExtended(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers run right after super returns, so the helper already exists when this
        // override uses it.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return scrollHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return scrollHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        scrollHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // The helper's second argument is the input type. stopNestedScroll passes the same
        // TYPE_TOUCH, so start and stop refer to the same nested scroll.
        return scrollHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
