/*
 * A labelled row showing a value, with an optional value hint, arrow and value color. Styled
 * attributes are read in the constructor but applied to the text views in onFinishInflate; the
 * arrow visibility is the exception and is set at once. setValue reports only empty-to-filled and
 * filled-to-empty changes to an OnItemCompleteListener, which is how XInfoGroupView keeps its done
 * count.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;

public class XInfoItemView extends FrameLayout {
    private ColorStateList mValueColor;
    private String mHint;
    private String mValueHint;
    private TextView mTvHint;
    private TextView mTvValue;
    private OnItemCompleteListener mOnItemCompleteListener;
    private String mValue;

    public void setOnItemCompleteListener(OnItemCompleteListener onItemCompleteListener) {
        mOnItemCompleteListener = onItemCompleteListener;
    }

    public String getValue() {
        return mValue;
    }

    public String getHint() {
        return mHint;
    }

    public XInfoItemView(@NonNull Context context) {
        this(context, null);
    }

    public XInfoItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_infor_item,this,true);
        mTvHint = findViewById(R.id.tv_hint);
        mTvValue = findViewById(R.id.tv_value);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XInfoItemView);
        int N = array.getIndexCount();
        // Only attributes present in the XML are visited here. So the getBoolean default of true
        // never decides the result, and any absent attribute leaves its field null.
        for (int i = 0; i < N; i++) {
            int attr = array.getIndex(i);
            switch (attr){
                case R.styleable.XInfoItemView_info_label:
                    mHint = array.getString(attr);
                    break;
                case R.styleable.XInfoItemView_info_value_hint:
                    mValueHint = array.getString(attr);
                    break;
                case R.styleable.XInfoItemView_info_arrow:
                    findViewById(R.id.iv_arrow).setVisibility(array.getBoolean(attr,true) ? VISIBLE : GONE);
                    break;
                case R.styleable.XInfoItemView_info_value_color:
                    mValueColor = array.getColorStateList(attr);
                    break;
            }
        }
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view built in code does not get onFinishInflate, so only setHint and setValue fill its
        // row.
        mTvHint.setText(mHint);
        mTvValue.setHint(mValueHint);
        if (mValueColor != null)
            mTvValue.setTextColor(mValueColor);
    }

    public void setHint(String hint){
        mHint = hint;
        mTvHint.setText(mHint);
    }

    public void setValue(String value){
        // Empty means null or "" as TextUtils.isEmpty judges it. Example: null to "Tom" fires
        // completeInfo, "Tom" to "Ann" fires nothing, and "Ann" to "" fires clearInfo. The value
        // is stored after this check, so the comparison sees the previous one.
        if (TextUtils.isEmpty(mValue)) {
            if (!TextUtils.isEmpty(value) && mOnItemCompleteListener != null)
                mOnItemCompleteListener.completeInfo();
        } else {
            if (TextUtils.isEmpty(value) && mOnItemCompleteListener != null)
                mOnItemCompleteListener.clearInfo();
        }
        mValue = value;
        mTvValue.setText(mValue);
    }

    public interface OnItemCompleteListener{
        void completeInfo();
        void clearInfo();
    }
}
