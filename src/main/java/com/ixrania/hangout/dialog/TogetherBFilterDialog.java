package com.ixrania.hangout.dialog;

import android.content.Context;

/**
 * Filter of the business event list (pay type, state).
 */
public class TogetherBFilterDialog extends TogetherFilterDialog {
    public TogetherBFilterDialog(Context context) {
        super(context, 2);
    }
}
