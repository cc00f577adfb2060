/*
 * Lets the user tick services in a flex box group and sends them as a request parameter map.
 * setMoreData must be called first, because it feeds both the group and mProvides. The group's
 * selected positions are looked up in mProvides. Reset only clears the selection and keeps the
 * dialog open.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.widget.XFlexBoxGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drop-down filter of the seller search: the chosen services go out as "provide", their ids
 * joined by commas. Nothing chosen gives an empty map.
 */
public class FilterDialog extends BaseDialog {
    private final XFlexBoxGroup mGroup;
    private List<Category> mProvides;

    public FilterDialog(Context context) {
        super(context, true);
        mGroup = findViewById(R.id.flb);
        registerOnClickListener(R.id.tv_reset);
        registerOnClickListener(R.id.tv_confirm);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_filter;
    }

    public void setMoreData(List<Category> provides) {
        mProvides = provides;
        mGroup.setData(provides);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_reset) {
            for (int i = 0; i < mGroup.getChildCount(); i++) {
                mGroup.getChildAt(i).setSelected(false);
            }
            return;
        }
        List<String> ids = new ArrayList<>();
        // getSelects gives positions in the group. These match mProvides because both were set
        // from the same list. Selecting the items with ids 3 and 7 gives provide "3,7".
        for (int i : mGroup.getSelects()) {
            ids.add(String.valueOf(mProvides.get(i).id));
        }
        HashMap<String, Object> map = new HashMap<>();
        // With nothing ticked, the key is left out instead of being sent empty.
        if (!ids.isEmpty()) {
            map.put("provide", TextUtils.join(",", ids));
        }
        if (mOnConfirmClickListener != null) {
            mOnConfirmClickListener.OnConfirmClick(map);
        }
        dismiss();
    }
}
