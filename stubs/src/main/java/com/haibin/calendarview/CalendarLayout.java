// Stand-in for CalendarView 3.4 CalendarLayout: a vertical holder that switches its CalendarView between month and week view.
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class CalendarLayout extends LinearLayout {
    private boolean expanded = true;

    public CalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public boolean isExpand() {
        return expanded;
    }

    public boolean expand() {
        return change(true);
    }

    public boolean shrink() {
        return change(false);
    }

    /**
     * The switch happens at once, with no drag gesture or animation as in the library's layout.
     */
    private boolean change(boolean expand) {
        CalendarView cv = find(this);
        if (cv == null || expanded == expand) return false;
        expanded = expand;
        cv.setMonthView(expand);
        return true;
    }

    private static CalendarView find(ViewGroup g) {
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            if (v instanceof CalendarView) return (CalendarView) v;
            if (v instanceof ViewGroup) {
                CalendarView cv = find((ViewGroup) v);
                if (cv != null) return cv;
            }
        }
        return null;
    }
}
