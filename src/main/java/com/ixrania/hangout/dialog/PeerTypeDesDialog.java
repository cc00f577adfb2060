/*
 * Info-only alert: it shows the peer-type text with one right button that just closes it. The left
 * button is hidden.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;

import com.ixrania.hangout.R;

/**
 * Explains the two peer pay types.
 */
public class PeerTypeDesDialog extends ComAlertDialog {
    public PeerTypeDesDialog(Context context) {
        super(context);
        setContent(context.getString(R.string.des_peer_type));
        setButton(true, R.string.i_has_konwn, null);
        findViewById(R.id.tv_left).setVisibility(View.GONE);
    }
}
