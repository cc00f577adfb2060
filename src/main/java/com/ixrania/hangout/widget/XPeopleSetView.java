/*
 * Shows a row of person icons next to a count editor and keeps the two in step. The constructor
 * inflates the layout, reads the icon count from people_count, and adds that many selectable icons
 * to the flexbox. Clicking an icon toggles it and turns its index into a count that is pushed to
 * the editor. A count coming from the editor selects the first icons up to that number.
 * getPeopleSet returns the last count from either source.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.util.DensityUtil;

public class XPeopleSetView extends FrameLayout {
    private FlexboxLayout mFlexboxLayout;
    private XEditCountView mXEditCountView;
    /**
     * Starts as 40 dp and is overwritten with its pixel value in the constructor.
     */
    private int ITEM_SIZE = 40;
    private int MIN = 0;
    private int MAX = 200;
    private int mPeopleViewCount;
    private int mCount;

    public XPeopleSetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_people_set, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XPeopleSetView);
        // The icon count; if it is absent there are no icons.
        int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case R.styleable.XPeopleSetView_people_count:
                    mPeopleViewCount = a.getInt(attr, 0);
                    break;
            }
        }
        mFlexboxLayout = findViewById(R.id.fb);
        ITEM_SIZE = DensityUtil.dip2px(context, ITEM_SIZE);
        // One square LayoutParams instance, ITEM_SIZE on each side, is shared by every icon.
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(ITEM_SIZE, ITEM_SIZE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelect = view.isSelected();
                view.setSelected(!isSelect);
                // Selecting the third icon (index 2) gives 3; deselecting it gives 2.
                // mXEditCountView is assigned later in the constructor, before any click can happen.
                int viewTag = (int) view.getTag(R.id.index);
                if (!isSelect) {
                    // 选择
                    mCount = viewTag + 1;
                } else {
                    // 反选
                    mCount = viewTag;
                }
                mXEditCountView.setCount(mCount);

            }
        };
        for (int i = 0; i < mPeopleViewCount; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.drawable.slc_people);
            iv.setLayoutParams(params);
            // The index tag is the icon's position, which the click handler turns into a count.
            iv.setTag(R.id.index, i);
            iv.setOnClickListener(listener);
            mFlexboxLayout.addView(iv);
        }
        mXEditCountView = findViewById(R.id.x_edit_count);
        mXEditCountView.setOnEditChangeListener(new XEditCountView.OnEditChangeListener() {
            @Override
            public void onCountChange(int s) {
                mCount = s;
                // The count is capped at the icon count: s = 5 with 3 icons selects all three,
                // while mCount keeps 5. s = 0 clears every icon.
                int count = s <= mPeopleViewCount ? s : mPeopleViewCount;
                for (int i = 0; i < mPeopleViewCount; i++) {
                    if (i < count) {
                        mFlexboxLayout.getChildAt(i).setSelected(true);
                    } else {
                        mFlexboxLayout.getChildAt(i).setSelected(false);
                    }
                }
            }
        });


        a.recycle();

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    /**
     * This can exceed the number of icons when the editor was given a larger value.
     */
    public int getPeopleSet() {
        return mCount;
    }
}
