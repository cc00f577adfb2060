/*
 * Shows a single-choice list in a dialog, sends the chosen item to the confirm listener, then
 * closes. setData or setSortData must fill the list first. A tap goes through
 * OnSelectClickListener, and the matching element of data is sent to mOnConfirmClickListener, or
 * null when the tap deselects.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.hinterface.OnSelectClickListener;
import com.ixrania.hangout.widget.XSearchConditionView;

import java.util.Arrays;
import java.util.List;

public class XSearchConditionDialog extends BaseDialog {
    XSearchConditionView mXSearchConditionView;

    /**
     * Sort labels shown by setSortData; each label's position matches the id at the same position
     * in IDS.
     */
    private String[] SORTS = {"离我最近","好评优先","高价优先","低价优先"};
    private Integer[] IDS = {0,1,2,3};

    private List data;

    public XSearchConditionDialog(@NonNull Context context) {
        super(context, true);
        mXSearchConditionView = findViewById(R.id.container);
        mXSearchConditionView.setOnSelectClickListener(new OnSelectClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean select) {
                super.onItemClick(view, position, select);
                if(select){
                    // The position indexes data, not the shown labels, so after setSortData a tap
                    // on the third label sends Integer 2.
                    mOnConfirmClickListener.OnConfirmClick(data.get(position));
                }else {
                    mOnConfirmClickListener.OnConfirmClick(null);
                }
                dismiss();
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_search_condition;
    }

    public void setData(List<?> data) {
        this.data = data;
        mXSearchConditionView.setData(data);
    }

    public void setSortData(){
        data = Arrays.asList(IDS);
        mXSearchConditionView.setData(Arrays.asList(SORTS));
    }
}
