/*
 * Alert whose right button opens the VIP page address from HtmlUrl in WebActivity, then closes the
 * dialog like every ComAlertDialog button. The left button has no listener, so it only closes.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.ui.act.WebActivity;

/**
 * The daily swipes are used up: offers the VIP page.
 */
public class SlidersOverDialog extends ComAlertDialog {
    public SlidersOverDialog(final Context context) {
        super(context);
        setContent(context.getString(R.string.hint_sliders_over));
        setButton(true, R.string.open_vip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebActivity.start(context, HtmlUrl.openVip());
            }
        });
    }
}
