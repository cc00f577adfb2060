/*
 * A button-like TextView that, once clicked, disables itself and shows the seconds remaining. It
 * counts down through a main-thread Handler that reposts itself every interval until time runs
 * out, then restores the saved text and background. The click listener is wrapped so the countdown
 * restarts before the caller's listener runs. Pending ticks are dropped when the view is detached.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.ixrania.hangout.R;

/**
 * 倒计时TextView
 */
public class CountdownTextView extends AppCompatTextView {

    /**
     * The default is a 60 s countdown with a 1 s tick.
     */
    private long mCountDownMillis = 60 * 1000;
    private long mIntervalMillis = 1000;

    private long mLastMillis;
    private String mUseText;
    private final int MSG_WHAT_START = 10;

    private int unusableBgRes = R.drawable.bg_gray_shape_circle;
    private int usableBgRes = R.drawable.bg_base_shape_cir;

    public CountdownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The text is saved only when going from clickable to disabled, so it keeps the original label
     * and never a countdown string. true restores the label only if the view is currently
     * disabled. false refreshes the seconds on every tick; for example, 60000 ms reads "60秒后重新获取".
     */
    public void setUsable(boolean flag) {
        if (isClickable() && !flag) {
            mUseText = getText().toString();
        }
        if (flag) {
            if (!isClickable()) {
                setClickable(flag);
                setText(mUseText);
                setBackgroundResource(usableBgRes);
            }
        } else {
            if (isClickable()) {
                setClickable(flag);
                setBackgroundResource(unusableBgRes);
            }
            setText(mLastMillis / 1000 + "秒后重新获取");
        }
    }

    public void setCountDownMillis(long millis) {
        mCountDownMillis = millis;
    }

    public void start() {
        mLastMillis = mCountDownMillis;
        mHandler.sendEmptyMessage(MSG_WHAT_START);
    }

    /**
     * Setting zero makes the next message restore the label at once.
     */
    public void reset() {
        mLastMillis = 0;
        mHandler.sendEmptyMessage(MSG_WHAT_START);
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_START:
                    // Trace from 60000 ms: the view shows 60, the time drops to 59000, and the
                    // message is reposted. At 1000 it shows 1 and the time drops to 0, so the next
                    // tick restores the label. With 2500 ms the view shows 2, 1, 0, and then
                    // restores at -500.
                    if (mLastMillis > 0) {
                        setUsable(false);
                        mLastMillis -= mIntervalMillis;
                        mHandler.sendEmptyMessageDelayed(MSG_WHAT_START, mIntervalMillis);
                    } else {
                        setUsable(true);
                    }
                    break;
            }
        }
    };


    @Override
    public void setOnClickListener(@Nullable final OnClickListener onClickListener) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any running chain first, so two countdowns never tick at once.
                mHandler.removeMessages(MSG_WHAT_START);
                start();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mHandler.removeMessages(MSG_WHAT_START);
    }
}
