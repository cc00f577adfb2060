/*
 * Holds the date, start-time and end-time pickers of the dialog_date_time layout. Subclasses hide
 * pickers and override result() to choose what confirm sends. onClick calls result() only for the
 * confirm button and dismisses on any click.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;

import java.util.Locale;

/**
 * Bottom date and time wheels; confirm sends "yyyy-MM-dd HH:mm". The date-only, time-only and
 * time-range pickers hide the parts they do not use.
 */
public class DateTimeSelectDialog extends BaseDialog {
    protected DatePicker mDp;
    protected TimePicker mTp, mTpEnd;

    public DateTimeSelectDialog(Context context) {
        super(context);
        mDp = findViewById(R.id.dp);
        mTp = findViewById(R.id.tp);
        mTpEnd = findViewById(R.id.tp_end);
        mTp.setIs24HourView(true);
        mTpEnd.setIs24HourView(true);
        registerOnClickListener(R.id.tv_cancel);
        registerOnClickListener(R.id.tv_confirm);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_date_time;
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

    protected Object result() {
        return date() + " " + time(mTp);
    }

    protected String date() {
        // DatePicker months are 0-based, hence the +1. Month index 2 with day 4 formats as
        // "-03-04". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d-%02d-%02d", mDp.getYear(), mDp.getMonth() + 1, mDp.getDayOfMonth());
    }

    protected static String time(TimePicker tp) {
        // Both pickers are set to 24-hour view, so the hour runs 0 to 23. 9 and 5 format as
        // "09:05".
        return String.format(Locale.US, "%02d:%02d", tp.getCurrentHour(), tp.getCurrentMinute());
    }

    @Override
    public void onClick(View v) {
        // Cancel, or any other registered view, skips the listener but still dismisses.
        if (v.getId() == R.id.tv_confirm && mOnConfirmClickListener != null) {
            mOnConfirmClickListener.OnConfirmClick(result());
        }
        dismiss();
    }
}
