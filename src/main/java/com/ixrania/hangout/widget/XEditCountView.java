/*
 * A counter control: an EditText sits between add and subtract views, and the current value is
 * kept in mCount. Button clicks step mCount within mMin..mMax and write it into the field. A
 * TextWatcher parses typed text back into mCount, and setCount writes a value directly. Each path
 * ends in the optional OnEditChangeListener. The child views are looked up in onFinishInflate, so
 * the control works only after XML inflation has finished.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;

public class XEditCountView extends LinearLayout implements View.OnClickListener {
    private EditText mEdtCount;
    /**
     * Holds the last value that was parsed or set. It keeps its old value while the field is empty
     * or cannot be parsed.
     */
    private int mCount;

    /**
     * These bounds are checked only by the button clicks in onClick.
     */
    private int mMax = 999;
    private int mMin = 0;

    private View mVAdd;
    private View mVSub;
    private OnEditChangeListener mOnEditChangeListener;
    public XEditCountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_edit_count,this,true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.XEditCountView);
        // When count_unit is unset, the unit label gets null text.
        String unit = typedArray.getString(R.styleable.XEditCountView_count_unit);
        TextView tvUnit = findViewById(R.id.tv_unit);
        tvUnit.setText(unit);
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVAdd = findViewById(R.id.v_add);
        mVSub = findViewById(R.id.v_sub);
        mEdtCount = findViewById(R.id.edt_count);
        mEdtCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or whitespace-only text leaves mCount unchanged and fires nothing. Text
                // that Integer.parseInt rejects, such as "12a" or a number past Integer.MAX_VALUE,
                // lands in the catch, which writes the last good mCount back. That setText runs
                // this watcher again, this time with text that parses.
                try {
                    String ss = s.toString().trim();
                    if (!TextUtils.isEmpty(ss)){
                        mCount = Integer.parseInt(ss);
                        if (mOnEditChangeListener != null)
                            mOnEditChangeListener.onCountChange(mCount);
                    }
                }
                catch (Exception e) {
                    mEdtCount.setText(String.valueOf(mCount));
                    if (mOnEditChangeListener != null)
                        mOnEditChangeListener.onCountChange(mCount);
                }
            }
        });
        mVAdd.setOnClickListener(this);
        mVSub.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.v_sub:
                // At the lower bound the click changes nothing visible: mCount is pinned, and the
                // field and listener are left alone. Example with mMin 0: mCount goes from 1 to 0
                // and the field shows 0, and the next click returns here.
                if (mCount <= mMin ) {
                    mCount = mMin;
                    return;
                }
                --mCount;
                // setText also runs the TextWatcher, which parses the same number back into mCount
                // and notifies the listener before the call below does.
                mEdtCount.setText(String.valueOf(mCount));
                if (mOnEditChangeListener != null)
                    mOnEditChangeListener.onCountChange(mCount);
                break;
            case R.id.v_add:
                if (mCount >= mMax){
                    mCount = mMax;
                    return;
                }
                ++mCount;
                mEdtCount.setText(String.valueOf(mCount));
                if (mOnEditChangeListener != null)
                    mOnEditChangeListener.onCountChange(mCount);
                break;
        }
    }

    public int getCount() {
        return mCount;
    }

    /**
     * No bounds check is made here. The listener is reached through the TextWatcher that setText
     * triggers.
     */
    public void setCount(int count){
        mCount = count;
        mEdtCount.setText(String.valueOf(mCount));
    }

    public interface OnEditChangeListener{
        void onCountChange(int count);
    }

    public void setOnEditChangeListener(OnEditChangeListener onEditChangeListener) {
        mOnEditChangeListener = onEditChangeListener;
    }
}
