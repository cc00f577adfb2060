package com.ixrania.hangout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * 验证码输入框: 6 个方格, 每格一位, 输满 6 位时回调 onInputCompleted
 */
public class VerificationCodeEditText extends AppCompatEditText implements VerificationAction, TextWatcher {
    private static final int FIGURES = 6;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnVerificationCodeChangedListener mListener;

    public VerificationCodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(FIGURES)});
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setCursorVisible(false);
        setBackgroundColor(Color.TRANSPARENT);
        setTextColor(Color.TRANSPARENT);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getTextSize());
        addTextChangedListener(this);
    }

    @Override
    public void setOnVerificationCodeChangedListener(OnVerificationCodeChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) FIGURES;
        float margin = cell / 8;
        CharSequence text = getText();
        for (int i = 0; i < FIGURES; i++) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(i == text.length() ? 0xFF5E9FFB : 0xFFCCCCCC);
            canvas.drawRect(i * cell + margin, margin, (i + 1) * cell - margin, getHeight() - margin, mPaint);
            if (i < text.length()) {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(0xFF333333);
                float y = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
                canvas.drawText(text.subSequence(i, i + 1).toString(), i * cell + cell / 2, y, mPaint);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mListener != null) {
            mListener.onVerCodeChanged(s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        invalidate();
        if (s.length() == FIGURES && mListener != null) {
            mListener.onInputCompleted(s);
        }
    }
}
