/*
 * Base class for the bottom list pickers. setItems inflates one row per item, tags each row with
 * its index and routes taps through onClick to onItem, which subclasses override. Subclasses
 * finish with confirm(data), which passes data to the listener and closes. The cancel row only
 * closes.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;

import java.util.Arrays;
import java.util.List;

/**
 * Bottom sheet with a title, a list of text rows and a cancel row. Subclasses decide what a tapped
 * row (its index) means.
 */
class ListDialog extends BaseDialog {
    protected LinearLayout mContainer;

    ListDialog(Context context) {
        super(context);
        mContainer = findViewById(R.id.container);
        registerOnClickListener(R.id.tv_cancel);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_list;
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

    protected void setHead(CharSequence title) {
        TextView tv = findViewById(R.id.tv_title);
        tv.setVisibility(View.VISIBLE);
        tv.setText(title);
    }

    protected void setItems(Object[] items) {
        setItems(Arrays.asList(items));
    }

    /**
     * Rows show each item's toString().
     */
    protected void setItems(List<?> items) {
        // Old rows are removed first, so a repeated call, as in drill-down lists, replaces the
        // rows instead of appending.
        mContainer.removeAllViews();
        // A null list leaves the container empty.
        for (int i = 0; items != null && i < items.size(); i++) {
            TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_list, mContainer, false);
            tv.setText(String.valueOf(items.get(i)));
            // This index tag is how onClick tells a row from the cancel button.
            tv.setTag(R.id.index, i);
            tv.setOnClickListener(this);
            mContainer.addView(tv);
        }
    }

    @Override
    public void onClick(View v) {
        Object index = v.getTag(R.id.index);
        if (index != null) {
            // Row handling comes first: any view carrying an index tag is treated as a row.
            onItem((Integer) index);
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * By default a row tap neither confirms nor closes.
     */
    protected void onItem(int index) {
    }

    /**
     * Hands the result to the listener (if any) and closes.
     */
    protected void confirm(Object data) {
        if (mOnConfirmClickListener != null) {
            mOnConfirmClickListener.OnConfirmClick(data);
        }
        dismiss();
    }
}
