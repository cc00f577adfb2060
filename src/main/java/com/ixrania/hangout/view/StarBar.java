/*
 * Draws five stars, each as wide as the view is high, in a row with a 4 dp gap. Each star is
 * painted grey, then clipped to the filled part of the mark and painted gold. The star path is
 * rebuilt from the height in onSizeChanged, and every star reuses that one path, translated along
 * the row. setStarMark clamps to 0..5 and rounds up first when integer marks are on. Touch input
 * maps the x position to a mark through setStarMark before telling the listener.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrania.hangout.util.DensityUtil;

/**
 * Five stars filled up to the mark (0 to 5, fractions allowed). Touch sets the mark only when a
 * change listener is set.
 */
public class StarBar extends View {
    private static final int COUNT = 5;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStar = new Path();
    /**
     * Gap in pixels between stars, fixed when the view is constructed.
     */
    private final int mGap;
    private float mMark;
    private boolean mIntegerMark;
    private OnStarChangeListener mOnStarChangeListener;

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = DensityUtil.dip2px(context, 4);
    }

    public void setStarMark(float mark) {
        // Integer mode rounds up, so 2.1 becomes 3; the result is then clamped, so 7 becomes 5 and
        // -1 becomes 0. setIntegerMark does not change the mark already set.
        mMark = Math.max(0, Math.min(COUNT, mIntegerMark ? (float) Math.ceil(mark) : mark));
        invalidate();
    }

    public float getStarMark() {
        return mMark;
    }

    public void setIntegerMark(boolean integerMark) {
        mIntegerMark = integerMark;
    }

    public void setOnStarChangeListener(OnStarChangeListener l) {
        mOnStarChangeListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = resolveSize(DensityUtil.dip2px(getContext(), 16), heightMeasureSpec);
        // The height defaults to 16 dp; the width is five squares of that height plus four gaps.
        setMeasuredDimension(resolveSize(h * COUNT + mGap * (COUNT - 1), widthMeasureSpec), h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mStar.reset();
        // Ten points alternate between outer radius h/2 and inner radius h/5 in 36 degree steps,
        // starting straight up at -90 degrees, which gives a five-pointed star centred in an h by
        // h square.
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? h / 2f : h / 5f;
            float x = h / 2f + (float) (r * Math.cos(a)), y = h / 2f + (float) (r * Math.sin(a));
            if (i == 0) {
                mStar.moveTo(x, y);
            } else {
                mStar.lineTo(x, y);
            }
        }
        mStar.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getHeight();
        for (int i = 0; i < COUNT; i++) {
            canvas.save();
            canvas.translate(i * (size + mGap), 0);
            mPaint.setColor(0xFFE0E0E0);
            canvas.drawPath(mStar, mPaint);
            if (mMark > i) {
                // The part of star i that is filled is mMark - i, capped at 1: mark 3.4 fills
                // stars 0 to 2 fully and 40% of star 3.
                canvas.clipRect(0, 0, size * Math.min(1, mMark - i), size);
                mPaint.setColor(0xFFFFB400);
                canvas.drawPath(mStar, mPaint);
            }
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnStarChangeListener == null) {
            return super.onTouchEvent(event);
        }
        // Each star plus its gap is one unit: with height 48 and gap 12, x = 150 gives 2.5. Every
        // touch action, moves included, updates the mark.
        setStarMark(event.getX() / (getHeight() + mGap));
        mOnStarChangeListener.onStarChange(mMark);
        return true;
    }
}
