/*
 * Bottom sheet with a text field whose send button passes the trimmed text to the confirm listener
 * and then closes the sheet. Blank input is ignored and the sheet stays open.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;

/**
 * Bottom input bar with a send button; sends the trimmed, non-empty text. The text stays until
 * clear() is called.
 */
public class CommentInputDialog extends BaseDialog {
    protected EditText mEdt;

    public CommentInputDialog(Context context) {
        super(context);
        mEdt = findViewById(R.id.edt);
        registerOnClickListener(R.id.tv_send);
        // Shows the keyboard when the window opens and resizes the window above it, so the input
        // bar stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public CommentInputDialog(Context context, String hint) {
        this(context);
        mEdt.setHint(hint);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_input;
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

    public void clear() {
        mEdt.setText(null);
    }

    @Override
    public void onClick(View v) {
        String text = mEdt.getText().toString().trim();
        // Text that is only whitespace counts as empty: there is no callback and no dismiss.
        if (text.isEmpty()) {
            return;
        }
        if (mOnConfirmClickListener != null) {
            mOnConfirmClickListener.OnConfirmClick(text);
        }
        dismiss();
    }
}
