// Stand-in for AgentWeb 4.x: NestedScrollAgentWebView (a WebView that reports its vertical scrolling to nested-scroll parents).
package com.just.agentweb;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * Passes vertical drags on to a nested-scrolling parent. ACTION_DOWN starts a vertical nested
 * scroll. On each move the delta goes to the parent first, and the event is shifted by the part
 * the parent took. The page then scrolls, and the part it could not scroll is reported back to the
 * parent. Any other action stops the nested scroll.
 */
public class NestedScrollAgentWebView extends WebView implements NestedScrollingChild {
    private NestedScrollingChildHelper helper;
    private final int[] consumed = new int[2];
    private final int[] offset = new int[2];
    private int lastY;

    public NestedScrollAgentWebView(Context context) {
        this(context, null);
    }

    public NestedScrollAgentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }

    private NestedScrollingChildHelper helper() {
        if (helper == null) helper = new NestedScrollingChildHelper(this);
        return helper;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        MotionEvent e = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        int y = (int) ev.getY();
        boolean handled;
        if (action == MotionEvent.ACTION_DOWN) {
            lastY = y;
            handled = super.onTouchEvent(e);
            startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int dy = lastY - y;
            lastY = y;
            if (dispatchNestedPreScroll(0, dy, consumed, offset)) {
                // the parent took part of the move: the page must not see that part
                dy -= consumed[1];
                e.offsetLocation(0, consumed[1]);
                lastY = y - offset[1];
            }
            int unconsumed = dy == 0 || canScrollVertically(dy > 0 ? 1 : -1) ? 0 : dy;
            handled = super.onTouchEvent(e);
            if (dispatchNestedScroll(0, dy - unconsumed, 0, unconsumed, offset)) lastY -= offset[1];
        } else {
            handled = super.onTouchEvent(e);
            stopNestedScroll();
        }
        e.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        helper().setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return helper().isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return helper().startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        helper().stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return helper().hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return helper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return helper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return helper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return helper().dispatchNestedPreFling(velocityX, velocityY);
    }
}
