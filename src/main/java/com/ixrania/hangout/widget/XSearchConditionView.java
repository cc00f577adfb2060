/*
 * Lays out a list of choices as a vertical stack of rows, with four equal cells per row and a grey
 * divider between rows. Category items show their name, and any other object shows its toString.
 * Each cell carries its list index in a tag and gets the select listener if one was set
 * beforehand.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.hinterface.OnSelectClickListener;
import com.ixrania.hangout.util.DensityUtil;

import java.util.List;

public class XSearchConditionView extends LinearLayout {
    /**
     * Items per row; it is also each row's weight sum.
     */
    private final int LINE = 4;
    private OnSelectClickListener mOnSelectClickListener;

    public XSearchConditionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setDividerDrawable(context.getResources().getDrawable(R.drawable.divider_gray_line));
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }

    public void setOnSelectClickListener(OnSelectClickListener onSelectClickListener) {
        mOnSelectClickListener = onSelectClickListener;
    }

    public void setData(List<?> data) {
        if (data == null) {
            return;
        }
        LinearLayout ll = null;
        // Each cell gets zero width and weight 1 out of the row's sum of LINE, so every cell is a
        // quarter of the row. A short last row leaves empty space on the right instead of
        // stretching: 6 items give one full row and a second row that is half filled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for (int i = 0; i < data.size(); i++) {
            // setData appends rows and never clears earlier ones.
            if (i % LINE == 0) {
                ll = addRow();
            }
            // The item is inflated without a parent, so its layout params are set explicitly on
            // the next line.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_x_search_condition_item, null);
            view.setLayoutParams(params);
            Object o = data.get(i);
            if (o instanceof Category) {
                Category category = (Category) o;
                TextView tv_name = view.findViewById(R.id.tv_name);
                tv_name.setText(category.name);
            } else {
                TextView tv_name = view.findViewById(R.id.tv_name);
                tv_name.setText(o.toString());
            }
            // The index is the position in this data list, read by the select listener.
            view.setTag(R.id.index, i);
            // The listener is attached only when it was set before setData runs.
            if (mOnSelectClickListener != null) {
                view.setOnClickListener(mOnSelectClickListener);
            }
            ll.addView(view);
        }
    }

    private LinearLayout addRow() {
        LinearLayout ll = new LinearLayout(getContext());
        ll.setWeightSum(LINE);
        LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 50));
        ll.setLayoutParams(params);
        addView(ll);
        return ll;
    }
}
