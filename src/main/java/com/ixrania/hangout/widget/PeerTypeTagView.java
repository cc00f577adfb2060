/*
 * Text tag whose setType picks its label from the array_peer_way resource and a purple or blue
 * gradient background.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixrania.hangout.R;

/**
 * Tag of a peer event's pay type: 1 (陪你) or 2 (陪我); other values hide it.
 */
public class PeerTypeTagView extends AppCompatTextView {

    public PeerTypeTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        String[] labels = getResources().getStringArray(R.array.array_peer_way);
        setVisibility(type == 1 || type == 2 ? VISIBLE : GONE);
        if (type == 1 || type == 2) {
            // Types are 1-based, so type 1 reads index 0 and type 2 index 1; the array must hold
            // at least two labels.
            setText(labels[type - 1]);
            setBackgroundResource(type == 1 ? R.drawable.gradient_purple : R.drawable.gradient_blue);
        }
    }
}
