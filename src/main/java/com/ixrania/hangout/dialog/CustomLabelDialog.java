/*
 * Reuses the input sheet as a titled label prompt. It makes the title view visible, sets the hint
 * and relabels send as confirm. Sending still trims the text and ignores blank text, as the parent
 * does.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.ixrania.hangout.R;

/**
 * Asks for one custom label (trimmed, non-empty).
 */
public class CustomLabelDialog extends CommentInputDialog {

    public CustomLabelDialog(Context context) {
        this(context, R.string.custom, R.string.pls_input_custom_label);
    }

    public CustomLabelDialog(Context context, int title, int hint) {
        super(context);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
        mEdt.setHint(hint);
        ((TextView) findViewById(R.id.tv_send)).setText(R.string.confirm);
    }

    public void setMax(int max) {
        // Replaces any existing input filters with one length cap. For example, setMax(8) stops
        // input at 8 characters.
        mEdt.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
}
