/*
 * Draws a grey full ring, then a blue arc from 12 o'clock whose sweep is the part of one day still
 * left until mTime, with mTime as HH:mm centred inside. setTimeValue stores the time and asks for
 * a redraw. The arc is computed from the clock only in onDraw, so it moves only when the view is
 * redrawn.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixrania.hangout.util.TimeUtil;

/**
 * A ring with an event's time (HH:mm) inside; the arc shows how much of the last day before the
 * event is still left.
 */
public class CircleProgressBar extends View {
    private static final long DAY = 24 * 3600 * 1000L;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private long mTime;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTimeValue(long time) {
        mTime = time;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width, and the oval is inset by it so the stroke stays
        // inside the view.
        float stroke = getWidth() / 12f;
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFE5E5E5);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        // Clamped to 0..1: 6 hours ahead gives 0.25, a 90 degree sweep. Past times give no arc,
        // and times more than a day ahead give a full ring.
        float left = Math.max(0, Math.min(1, (mTime - System.currentTimeMillis()) / (float) DAY));
        mPaint.setColor(0xFF5E9FFB);
        canvas.drawArc(mRect, -90, 360 * left, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFF333333);
        mPaint.setTextSize(getWidth() / 4.5f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Subtracting ascent and descent from the height puts the text's glyph box in the vertical
        // middle.
        canvas.drawText(TimeUtil.getTimeOnly(mTime), getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
    }
}
