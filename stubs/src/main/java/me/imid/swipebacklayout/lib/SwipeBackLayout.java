// Stand-in for SwipeBackLayout: the holder BaseActivity.getSwipeBackLayout() returns; keeps the gesture switch.
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; the library stops edge-swipe dragging when false.
     */
    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }
}
