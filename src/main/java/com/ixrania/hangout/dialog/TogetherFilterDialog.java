package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.widget.XOptionView;

import java.util.HashMap;

/**
 * Filter of the event lists. Mode 0 (together events): gender and pay way; mode 1 (peer events):
 * gender and peer way; mode 2 (business events): pay type and state. The result maps the chosen
 * options to query keys; "no limit" choices are left out.
 */
public class TogetherFilterDialog extends BaseDialog {
    private static final int[] IDS = {R.id.xov_gender, R.id.xov_pay, R.id.xov_peer, R.id.xov_b_pay, R.id.xov_state};
    private static final String[] KEYS = {"actObjtype", "actPaytype", "actPaytype", "payType", "actStatus"};
    private static final int[][] ROWS = {{0, 1}, {0, 2}, {3, 4}};
    private final int[] mRows;

    public TogetherFilterDialog(Context context, int mode) {
        super(context);
        mRows = ROWS[mode];
        for (int row : mRows) {
            ((View) findViewById(IDS[row]).getParent()).setVisibility(View.VISIBLE);
        }
        registerOnClickListener(R.id.tv_reset);
        registerOnClickListener(R.id.tv_confirm);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_together_filter;
    }

    @Override
    protected boolean isBottom() {
        return true;
    }

    @Override
    public void onClick(View v) {
        HashMap<String, Object> map = new HashMap<>();
        for (int row : mRows) {
            XOptionView option = findViewById(IDS[row]);
            if (v.getId() == R.id.tv_reset) {
                option.clearSelect();
            } else if (option.getSelectValue() > 0) {
                map.put(KEYS[row], option.getSelectValue());
            }
        }
        if (v.getId() == R.id.tv_confirm) {
            if (mOnConfirmClickListener != null) {
                mOnConfirmClickListener.OnConfirmClick(map);
            }
            dismiss();
        }
    }
}
