/*
 * Hides the date wheel and shows the end-time wheel and the "to" label. Confirm then returns a
 * two-element String array of start and end times, e.g. {"09:00", "18:00"}.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;

import com.ixrania.hangout.R;

/**
 * Opening and closing time; confirm sends {"HH:mm", "HH:mm"}.
 */
public class TimeSelectRangeDialog extends DateTimeSelectDialog {

    public TimeSelectRangeDialog(Context context) {
        super(context);
        mDp.setVisibility(View.GONE);
        mTpEnd.setVisibility(View.VISIBLE);
        findViewById(R.id.tv_to).setVisibility(View.VISIBLE);
    }

    @Override
    protected Object result() {
        return new String[]{time(mTp), time(mTpEnd)};
    }
}
