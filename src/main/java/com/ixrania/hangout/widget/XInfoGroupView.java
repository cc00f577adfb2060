/*
 * A vertical form section that tracks how many of its XInfoItemView fields are filled in. After
 * inflation it walks its descendants, registers itself as the completion listener of each item it
 * finds, and inserts a small hint line at the top reading the group hint plus done/total. Items
 * then call completeInfo or clearInfo as their values go from empty to filled or back, and the
 * counter and hint line follow.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;

import java.util.ArrayList;
import java.util.List;

public class XInfoGroupView extends LinearLayout implements XInfoItemView.OnItemCompleteListener {
    private String mHint;
    private TextView mTvHint;
    private List<XInfoItemView> mXInfoItems = new ArrayList<>();
    private int mCompleteCount = 0;

    public XInfoGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOrientation(VERTICAL);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.XInfoGroupView);
        // getIndexCount covers only the attributes actually set, so mHint stays null when
        // group_hint is absent.
        int N = array.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = array.getIndex(i);
            switch (attr){
                case R.styleable.XInfoGroupView_group_hint:
                    mHint = array.getString(attr);
                    break;
            }
        }
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The walk runs first so that the initial 0/total text uses the final item count. The hint
        // TextView added afterwards is not an item.
        getAllXInfoItemView(this);
        mTvHint = new TextView(getContext());
        mTvHint.setTextSize(10);
        mTvHint.setText(mHint + "  0/" + mXInfoItems.size());
        addView(mTvHint,0);
    }

    private void getAllXInfoItemView(View view){
        if (view instanceof ViewGroup){
            ViewGroup vg = (ViewGroup) view;
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = vg.getChildAt(i);
                // An XInfoItemView is taken as an item and not descended into, although it is
                // itself a ViewGroup. Other ViewGroups are searched recursively, so items nested
                // at any depth are counted.
                if (child instanceof  XInfoItemView)
                    addInfoItem((XInfoItemView) child);
                else if (child instanceof ViewGroup)
                    getAllXInfoItemView(child);
            }
        }
        else if (view instanceof XInfoItemView) {
            addInfoItem((XInfoItemView) view);
        }
    }

    private void addInfoItem(XInfoItemView view){
        view.setOnItemCompleteListener(this);
        mXInfoItems.add(view);
    }


    @Override
    public void completeInfo() {
        // The count starts at 0 and moves only on the transitions each item reports. Example with
        // three items, two of them filled: the hint reads "hint  2/3".
        mCompleteCount++;
        mTvHint.setText(mHint + "  " + mCompleteCount + "/" + mXInfoItems.size());
    }

    @Override
    public void clearInfo() {
        mCompleteCount--;
        mTvHint.setText(mHint + "  " + mCompleteCount + "/" + mXInfoItems.size());
    }
}
