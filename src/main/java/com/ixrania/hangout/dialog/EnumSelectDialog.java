package com.ixrania.hangout.dialog;

import android.content.Context;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.bean.LoginUser;

/**
 * Picks gender (type 1) or emotional status (type 0). The listener gets the 0-based index into the
 * array; getSelectValue() is the 1-based stored value, starting from the profile's.
 */
public class EnumSelectDialog extends ListDialog {
    private int mValue;

    public EnumSelectDialog(Context context, int type) {
        super(context);
        LoginUser.ProfileBean profile = UserManager.getInstance().getUser().profile;
        mValue = type == 1 ? profile.gender : profile.maritalStatus;
        setItems(context.getResources().getStringArray(type == 1 ? R.array.array_gender : R.array.array_emotion));
        if (mValue > 0 && mValue <= mContainer.getChildCount()) {
            mContainer.getChildAt(mValue - 1).setSelected(true);
        }
    }

    public int getSelectValue() {
        return mValue;
    }

    @Override
    protected void onItem(int index) {
        mValue = index + 1;
        confirm(index);
    }
}
