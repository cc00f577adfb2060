/*
 * Lists the categories passed to show(List) and sends the tapped Category object itself to the
 * listener. mData is set only in show(List), and onItem reads it.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;

import com.ixrania.hangout.bean.Category;

import java.util.List;

/**
 * Picks one category of the list given to show(List).
 */
public class CategorySelectDialog extends ListDialog {
    private List<Category> mData;

    public CategorySelectDialog(Context context) {
        super(context);
    }

    public void show(List<Category> data) {
        mData = data;
        setItems(data);
        show();
    }

    @Override
    protected void onItem(int index) {
        confirm(mData.get(index));
    }
}
