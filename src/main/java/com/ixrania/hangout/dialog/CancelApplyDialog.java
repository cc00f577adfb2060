package com.ixrania.hangout.dialog;

import android.content.Context;

/**
 * The creator cancels a participant; the result is the reason text.
 */
public class CancelApplyDialog extends ReasonSelectDialog {
    public CancelApplyDialog(Context context) {
        super(context, 2);
    }
}
