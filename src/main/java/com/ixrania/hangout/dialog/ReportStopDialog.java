package com.ixrania.hangout.dialog;

import android.content.Context;

import com.ixrania.hangout.R;
import com.ixrania.hangout.module.report.ReportTypeActivity;

/**
 * Actions on a recommended card: report the user, or pass on the user (the listener, if any, is
 * called with null).
 */
public class ReportStopDialog extends ListDialog {
    private final long mUserId;

    public ReportStopDialog(Context context, long userId) {
        super(context);
        mUserId = userId;
        setItems(new String[]{context.getString(R.string.report_the_user), context.getString(R.string.not_interested)});
    }

    @Override
    protected void onItem(int index) {
        if (index == 0) {
            ReportTypeActivity.start(getContext(), 1, mUserId);
            dismiss();
        } else {
            confirm(null);
        }
    }
}
