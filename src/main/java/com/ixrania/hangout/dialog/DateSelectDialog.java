/*
 * Hides the time wheel of the shared date-time dialog and returns only the date on confirm.
 * setDateRange can bound the wheel in epoch milliseconds.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;

/**
 * Date wheels; confirm sends "yyyy-MM-dd".
 */
public class DateSelectDialog extends DateTimeSelectDialog {

    public DateSelectDialog(Context context) {
        super(context);
        mTp.setVisibility(View.GONE);
    }

    public void setDateRange(long minMillis, long maxMillis) {
        mDp.setMinDate(minMillis);
        mDp.setMaxDate(maxMillis);
    }

    @Override
    protected Object result() {
        return date();
    }
}
