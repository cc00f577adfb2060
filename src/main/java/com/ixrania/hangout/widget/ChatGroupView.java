/*
 * Clickable layout whose listener, an OnInfoPerfectCheckListener, calls onPassCheck to start the
 * chat screen with the account id stored by setImData.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.hinterface.OnInfoPerfectCheckListener;
import com.ixrania.hangout.util.LaunchWay;

/**
 * A "chat" button: once the own profile is complete, a tap opens the chat with the set account.
 */
public class ChatGroupView extends LinearLayout {
    private String mImAccid;

    public ChatGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnInfoPerfectCheckListener() {
            @Override
            public void onPassCheck(View view) {
                // Reads mImAccid at tap time, so a later setImData call changes the target without
                // rebinding the listener.
                LaunchWay.startChatActivity(getContext(), mImAccid);
            }
        });
    }

    public void setImData(String imAccid) {
        mImAccid = imAccid;
    }

    public void setImData(String imAccid, EventDetails eventDetails) {
        setImData(imAccid);
    }
}
