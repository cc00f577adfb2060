/*
 * Hides the date wheel of the shared date-time dialog, so confirm sends only the start time as
 * "HH:mm".
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;

/**
 * 24-hour time wheels; confirm sends "HH:mm".
 */
public class TimeSelectDialog extends DateTimeSelectDialog {

    public TimeSelectDialog(Context context) {
        super(context);
        mDp.setVisibility(View.GONE);
    }

    @Override
    protected Object result() {
        return time(mTp);
    }
}
