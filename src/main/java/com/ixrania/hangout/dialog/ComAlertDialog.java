/*
 * Builds a centered confirm dialog from the dialog_com_alert layout. The Builder or a subclass
 * sets the text, the button labels and the listeners before it is shown. Both buttons go through
 * the single onClick, which picks the stored listener by view id. The optional check box keeps its
 * listener in mCheckListener, so check() can change the box silently and then reattach it.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;

/**
 * Centered alert: a text, an optional check box, a left (cancel) and a right (confirm) button. A
 * button calls its listener with BUTTON_NEGATIVE or BUTTON_POSITIVE, then closes the dialog.
 */
public class ComAlertDialog extends BaseDialog {
    private final CheckBox mCb;
    /**
     * Kept so that check() can restore the listener it detaches while setting the box.
     */
    private CompoundButton.OnCheckedChangeListener mCheckListener;
    private DialogInterface.OnClickListener mLeft, mRight;

    protected ComAlertDialog(Context context) {
        super(context);
        mCb = findViewById(R.id.cb);
        registerOnClickListener(R.id.tv_left);
        registerOnClickListener(R.id.tv_right);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_com_alert;
    }

    @Override
    protected float getWidthRatio() {
        return 0.8f;
    }

    protected void setContent(CharSequence content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
    }

    /**
     * right true sets the right label and mRight; false sets the left label and mLeft. A null
     * listener means a tap only closes the dialog.
     */
    protected void setButton(boolean right, int textRes, DialogInterface.OnClickListener l) {
        ((TextView) findViewById(right ? R.id.tv_right : R.id.tv_left)).setText(textRes);
        if (right) {
            mRight = l;
        } else {
            mLeft = l;
        }
    }

    public boolean isChecked() {
        return mCb.isChecked();
    }

    /**
     * Sets the box without calling its change listener.
     */
    public void check(boolean checked) {
        // Detaching first keeps this programmatic change from reaching the listener. It is then
        // reattached from mCheckListener, which stays null unless registerCheckBox was called.
        mCb.setOnCheckedChangeListener(null);
        mCb.setChecked(checked);
        mCb.setOnCheckedChangeListener(mCheckListener);
    }

    @Override
    public void onClick(View v) {
        // Any registered view other than tv_right counts as the left button, so it gets mLeft and
        // BUTTON_NEGATIVE.
        boolean right = v.getId() == R.id.tv_right;
        DialogInterface.OnClickListener l = right ? mRight : mLeft;
        if (l != null) {
            l.onClick(this, right ? BUTTON_POSITIVE : BUTTON_NEGATIVE);
        }
        // The dialog closes on either tap, even when no listener is set.
        dismiss();
    }

    /**
     * Fluent setup of one ComAlertDialog created in the constructor. Each setter returns the
     * builder, and create() returns that same instance every time.
     */
    public static class Builder {
        private final ComAlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new ComAlertDialog(context);
        }

        public Builder setContent(int strRes) {
            mDialog.setContent(mDialog.getContext().getString(strRes));
            return this;
        }

        public Builder setContent(String content) {
            mDialog.setContent(content);
            return this;
        }

        public Builder setRightButton(int textRes, DialogInterface.OnClickListener l) {
            mDialog.setButton(true, textRes, l);
            return this;
        }

        public Builder setLeftButton(int textRes, DialogInterface.OnClickListener l) {
            mDialog.setButton(false, textRes, l);
            return this;
        }

        /**
         * 0 hides the left button, any other value the right one.
         */
        public Builder goneButton(int which) {
            // Only the view is hidden; a listener set for that button stays stored.
            mDialog.findViewById(which == 0 ? R.id.tv_left : R.id.tv_right).setVisibility(View.GONE);
            return this;
        }

        /**
         * The listener is also stored in mCheckListener, so later check() calls restore it.
         */
        public Builder registerCheckBox(int textRes, CompoundButton.OnCheckedChangeListener l) {
            mDialog.mCb.setVisibility(View.VISIBLE);
            mDialog.mCb.setText(textRes);
            mDialog.mCheckListener = l;
            mDialog.mCb.setOnCheckedChangeListener(l);
            return this;
        }

        public ComAlertDialog create() {
            return mDialog;
        }
    }
}
