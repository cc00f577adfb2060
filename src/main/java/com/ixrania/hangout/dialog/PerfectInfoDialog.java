/*
 * Alert whose right button starts the profile editor activity from the given context. The dialog
 * then closes, as every ComAlertDialog button does. The left button has no listener, so it only
 * closes.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrania.hangout.R;
import com.ixrania.hangout.module.user.EditInfoActivity;

/**
 * The profile is incomplete: offers the profile editor.
 */
public class PerfectInfoDialog extends ComAlertDialog {
    public PerfectInfoDialog(final Context context) {
        super(context);
        setContent(context.getString(R.string.hint_perfect_info));
        setButton(true, R.string.go_perfect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context, EditInfoActivity.class));
            }
        });
    }
}
