/*
 * Reason picker built on the list sheet. Preset rows come from the string array chosen by type,
 * and an extra text field with a confirm button allows a typed reason. Both paths end in confirm
 * with the reason string.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrania.hangout.R;

/**
 * Picks a cancel reason: a preset row, or a typed one sent with the confirm button. Type 0 cancels
 * an event, 1 my enrollment, 2 a participant.
 */
public class ReasonSelectDialog extends ListDialog {
    /**
     * Indexed by the constructor's type, which must be 0, 1 or 2.
     */
    private static final int[] REASONS = {R.array.array_cancel_event_reason, R.array.array_cancel_enroll_reason,
            R.array.array_cancel_apply_reason};
    private final EditText mEdt;

    public ReasonSelectDialog(Context context, int type) {
        super(context);
        setHead(context.getString(R.string.pls_select_reason));
        setItems(context.getResources().getStringArray(REASONS[type]));
        mEdt = findViewById(R.id.edt);
        mEdt.setVisibility(View.VISIBLE);
        // registerOnClickListener returns the view, so the confirm button is made visible in the
        // same step.
        registerOnClickListener(R.id.tv_confirm).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Rows and cancel go to ListDialog. Confirm with blank text does nothing, and the dialog
        // stays open.
        if (v.getId() != R.id.tv_confirm) {
            super.onClick(v);
        } else if (mEdt.getText().toString().trim().length() > 0) {
            confirm(mEdt.getText().toString().trim());
        }
    }

    @Override
    protected void onItem(int index) {
        // Sends the row's displayed text, not its index.
        confirm(((TextView) mContainer.getChildAt(index)).getText().toString());
    }
}
