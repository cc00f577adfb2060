/*
 * Hides the normal EditText background and cursor, limits input to six digits, and draws its own
 * row of six cells. Each cell has an underline, blue under the next cell to fill and grey
 * otherwise, and a typed digit centred above it. Each text change goes to the listener, and a
 * change that leaves six characters also reports completion.
 */
package com.ixrania.hangout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import com.ixrania.hangout.util.DensityUtil;

/**
 * Six-digit code input drawn as six underlined cells.
 */
public class VerificationCodeEditText extends AppCompatEditText implements VerificationAction {
    private static final int FIGURES = 6;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        setCursorVisible(false);
        setLongClickable(false);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // setFilters replaces any filters set in XML, so the six-figure limit is the only filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(FIGURES)});
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int gap = DensityUtil.dip2px(getContext(), 10), line = DensityUtil.dip2px(getContext(), 2);
        // The cell width is what remains after five gaps, split six ways: at density 2 the gap is
        // 20 px, so 400 px wide gives (400 - 100) / 6 = 50 px per cell.
        float cell = (getWidth() - gap * (FIGURES - 1)) / (float) FIGURES;
        CharSequence text = getText();
        mPaint.setTextSize(getTextSize());
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < FIGURES; i++) {
            float x = i * (cell + gap);
            // When all six digits are filled, a text length of 6 matches no index, so no cell is
            // blue.
            mPaint.setColor(i == text.length() ? 0xFF5E9FFB : 0xFFCCCCCC);
            canvas.drawRect(x, getHeight() - line, x + cell, getHeight(), mPaint);
            if (i < text.length()) {
                mPaint.setColor(getCurrentTextColor());
                // The text appears only through this drawing, since super.onDraw is not called.
                canvas.drawText(text, i, i + 1, x + cell / 2, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2, mPaint);
            }
        }
    }

    @Override
    protected void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);
        if (mListener != null) {
            mListener.onVerCodeChanged(s, start, before, count);
            // Completion fires on every change that leaves six characters, so replacing a digit of
            // a full code reports it again.
            if (s.length() == FIGURES) {
                mListener.onInputCompleted(s);
            }
        }
    }
}
