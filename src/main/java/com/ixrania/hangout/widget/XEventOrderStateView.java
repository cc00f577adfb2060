/*
 * A status badge: setState colors the tv_point text by a numeric state code and shows the given
 * label in tv_state. The two text views are found in onFinishInflate, so setState needs the view
 * to have been inflated from XML first.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;

public class XEventOrderStateView extends FrameLayout {
    private TextView mTvState;
    private TextView mTvPoint;

    public XEventOrderStateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_order_state, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTvState = findViewById(R.id.tv_state);
        mTvPoint = findViewById(R.id.tv_point);
    }

    public void setState(int state, String stateTxt){
        int color;
        // Codes 1 to 4 each have their own color, and any other code falls back to the color of
        // code 1.
        switch (state) {
            case 1:
                color = 0xFF0088CD;
                break;
            case 2:
                color = 0xFFFFBB39;
                break;
            case 3:
                color = 0xFFC9C9C9;
                break;
            case 4:
                color = 0xFFFF4646;
                break;
            default:
                color = 0xFF0088CD;
                break;
        }
        mTvPoint.setTextColor(color);
        mTvState.setText(stateTxt);
    }
}
