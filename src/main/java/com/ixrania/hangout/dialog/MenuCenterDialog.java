package com.ixrania.hangout.dialog;

import android.content.Context;

/**
 * The same menus as MenuDialog, shown in the middle of the screen.
 */
public class MenuCenterDialog extends MenuDialog {

    public MenuCenterDialog(Context context, int mode) {
        super(context, mode);
    }

    @Override
    protected boolean isWrapContent() {
        return false;
    }

    @Override
    protected float getWidthRatio() {
        return 0.7f;
    }
}
