/*
 * start records the start time and posts a runnable that rewrites the bound TextView with the
 * whole elapsed seconds every 100 ms and redraws. onDraw sweeps a pink arc for elapsed time over
 * 60 s, capped at a full ring. stop clears the start time, cancels the runnable and clears the
 * text, and detaching from the window also cancels it. mStart of 0 marks the idle state, in which
 * only the grey ring is drawn.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * Recording progress: between start() and stop() a ring fills over 60 s and the bound TextView
 * shows the elapsed seconds.
 */
public class CircleTextProgressbar extends View {
    private static final long MAX = 60000;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private TextView mTimeView;
    private long mStart;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mTimeView != null) {
                // Integer division gives whole seconds, so 2500 ms shows 2 followed by a double
                // quote.
                mTimeView.setText((System.currentTimeMillis() - mStart) / 1000 + "\"");
            }
            invalidate();
            // Posts itself again, so the loop runs until removeCallbacks in stop or on detach. The
            // seconds keep counting past 60 while the arc stays full.
            postDelayed(this, 100);
        }
    };

    public CircleTextProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindTimeView(TextView tv) {
        mTimeView = tv;
    }

    public void start() {
        mStart = System.currentTimeMillis();
        // Removing first stops a repeated start from running two loops.
        removeCallbacks(mTick);
        post(mTick);
    }

    public void stop() {
        mStart = 0;
        removeCallbacks(mTick);
        if (mTimeView != null) {
            mTimeView.setText(null);
        }
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTick);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = getWidth() / 20f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFE5E5E5);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        if (mStart > 0) {
            mPaint.setColor(0xFFFF6B81);
            // Example: 30 s after start the sweep is 360 * 0.5 = 180 degrees.
            canvas.drawArc(mRect, -90, 360 * Math.min(1, (System.currentTimeMillis() - mStart) / (float) MAX), false, mPaint);
        }
    }
}
