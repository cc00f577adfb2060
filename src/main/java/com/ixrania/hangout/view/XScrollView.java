/*
 * Forwards each scroll offset change, after ScrollView's own handling, to one optional listener
 * with the new and old offsets.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll changes.
 */
public class XScrollView extends ScrollView {
    /**
     * Only one listener is held: setting another replaces it, and null stops the reports.
     */
    private ScrollListener mScrollListener;

    public interface ScrollListener {
        void onScrollChanged(XScrollView sv, int x, int y, int oldx, int oldy);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener l) {
        mScrollListener = l;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
