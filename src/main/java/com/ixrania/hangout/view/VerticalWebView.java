package com.ixrania.hangout.view;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * The lower page of a two-page vertical layout: it keeps the gesture while it can scroll, and
 * hands a downward drag at its top back to the parent.
 */
public class VerticalWebView extends WebView {
    private float mDownY;

    public VerticalWebView(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getRawY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(getScrollY() > 0 || event.getRawY() <= mDownY);
        }
        return super.onTouchEvent(event);
    }
}
