/*
 * A web view that shares vertical touch scrolling with a nested scrolling parent. onTouchEvent
 * finds a parent on the first move, offers each move to it before the page scrolls, lets the web
 * view handle the shifted event, and offers any downward drag the page could not use once it
 * reaches the top; up or cancel ends the nested scroll. The NestedScrollingChild methods pass
 * through to one helper that holds the parent for the gesture.
 */
package com.bramenex.ApkInstaller.widget;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

public class WebViewExtended extends WebView implements NestedScrollingChild {

    /**
     * Output arrays reused on every move; the helper writes the x value at index 0 and the y value
     * at index 1.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private int lastTouchY;

    private NestedScrollingChildHelper scrollHelper = new NestedScrollingChildHelper(this);

    /**
     * Total distance the parent has moved this view in the window during the current gesture,
     * added to each later event so the web view's coordinates account for that movement.
     */
    private int nestedOffsetY;

    public WebViewExtended(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewExtended(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
    }

    // Shares vertical drags with a nested scrolling parent; other actions go to the WebView as
    // they are.
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // The raw y is kept before the shift so lastTouchY and dy track the finger, not the
        // adjusted event.
        int touchY = (int) event.getY();

        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handled = super.onTouchEvent(event);
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = lastTouchY - touchY;
                int oldY = getScrollY();

                // Called on every move; after a parent is found the helper keeps it until
                // stopNestedScroll.
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);

                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    dy -= scrollConsumed[1];
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                handled = super.onTouchEvent(event);

                // Subtracting the view's own shift keeps the next dy from counting movement of the
                // view under a still finger.
                lastTouchY = touchY - scrollOffset[1];

                if (dy < 0) {
                    // Example: scroll 30 and dy -50 give newScrollY 0 and leave dy -20, the part
                    // the page could not scroll past its top, which is sent as unconsumed.
                    int newScrollY = Math.max(0, oldY + dy);
                    dy -= newScrollY - oldY;
                    if (dispatchNestedScroll(0, newScrollY - dy, 0, dy,
                            scrollOffset)) {
                        event.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                        lastTouchY -= scrollOffset[1];
                    }
                }
                break;
            // Up and cancel both end the nested scroll so the parent is released.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handled = super.onTouchEvent(event);
                stopNestedScroll();
                break;
            // A second finger going down or up, for a pinch.
            default:
                handled = super.onTouchEvent(event);
        }

        return handled;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY,
                                       boolean consumed) {
        return scrollHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return scrollHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed,
                                           int[] offsetInWindow) {
        return scrollHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed,
                                        int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return scrollHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed,
                dyUnconsumed, offsetInWindow);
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
        return scrollHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void stopNestedScroll() {
        scrollHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
