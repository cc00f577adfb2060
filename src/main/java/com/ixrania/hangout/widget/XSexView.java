/*
 * Draws a small padded badge with a gender icon and an age number. The constructor inflates the
 * icon and text children. setData takes the birthday string and gender code, either directly or
 * from a User.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XCommonUtil;

public class XSexView extends LinearLayout {
    private TextView mTvAge;
    private ImageView mIvSex;

    public XSexView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.x_sex_view);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.drawable.bg_label_age);
        int pV = DensityUtil.dip2px(context, 1);
        int pH = DensityUtil.dip2px(context, 8);
        setPadding(pH, pV, pH, pV);

        LayoutInflater.from(context).inflate(R.layout.view_x_sex, this, true);

        mIvSex = findViewById(R.id.iv_sex);
        mTvAge = findViewById(R.id.tv_age);

    }

    public void setData(User user) {
        setData(user.birthday, user.gender);
    }

    /**
     * Gender 0 hides the badge; 1 shows the male icon, any other value shows the female icon, and
     * the selected state is on only for 2. The age text is set even when the badge is hidden.
     */
    public void setData(String birthday, int gender) {
        if (gender == 0) {
            this.setVisibility(GONE);
        } else {
            this.setVisibility(VISIBLE);
            mIvSex.setImageResource(gender == 1 ? R.drawable.icon_man_white : R.drawable.icon_women_white);
            setSelected(gender == 2);
        }
        if (!TextUtils.isEmpty(birthday)) {
            // Expects three dash-separated numeric parts in the order year, month, day; a
            // non-numeric part makes Integer.valueOf throw NumberFormatException. Any other number
            // of parts, or an empty or null birthday, shows 0.
            String[] split = birthday.split("-");
            if (split.length == 3) {
                int year = Integer.valueOf(split[0]);
                int month = Integer.valueOf(split[1]);
                int day = Integer.valueOf(split[2]);
                mTvAge.setText(XCommonUtil.getAge(year, month, day) + "");
            } else {
                mTvAge.setText("0");
            }
        } else {
            mTvAge.setText("0");
        }


    }
}
