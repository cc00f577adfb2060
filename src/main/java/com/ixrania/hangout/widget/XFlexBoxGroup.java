/*
 * A wrapping group of toggle chips, one per Category name. setData inflates and appends a chip for
 * each entry, a click flips that chip's selected state, and getSelects reports which child
 * positions are selected.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Category;

import java.util.ArrayList;
import java.util.List;

public class XFlexBoxGroup extends FlexboxLayout implements View.OnClickListener {
    private LayoutParams mItemParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);

    public XFlexBoxGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Chips are appended, not replaced, so a second call adds a second set. A null list adds
     * nothing.
     */
    public void setData(List<Category> categories){
        if (categories != null){
            for (int i = 0; i < categories.size(); i++) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.item_select_box,null);
                view.setTag(R.id.index,i);
                view.setOnClickListener(this);
                TextView tvName = view.findViewById(R.id.tv_name);
                tvName.setText(categories.get(i).name);
                addView(view,mItemParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.setSelected(!v.isSelected());
    }

    /**
     * Returns child positions, not the R.id.index tags. The two match when the chips added by a
     * single setData call are the group's only children. Example: chips 0 and 2 selected gives [0,
     * 2].
     */
    public List<Integer> getSelects(){
        int childCount = getChildCount();
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.isSelected())
                list.add(i);
        }
        return list;
    }
}
