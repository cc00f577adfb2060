/*
 * Click listener that first shows a confirmation dialog with the text resource centerRes. It calls
 * onTwiceConfirm with the tapped view, the dialog and the button only when that dialog's click
 * listener fires.
 */
package com.ixrania.hangout.hinterface;

import android.content.DialogInterface;
import android.view.View;

import com.ixrania.hangout.util.DialogUtil;

public abstract class OnTwiceConfirmListener implements View.OnClickListener {
    private int centerRes;

    public OnTwiceConfirmListener(int centerRes) {
        this.centerRes = centerRes;
    }

    @Override
    public void onClick(View v) {
        DialogUtil.getTwiceConfirmDialog(v.getContext(), centerRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onTwiceConfirm(v,dialog,which);
            }
        }).show();
    }

    public abstract void onTwiceConfirm(View v, DialogInterface dialog, int which);

}
