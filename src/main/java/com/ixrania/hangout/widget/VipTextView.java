/*
 * Name label whose colour and trailing mark follow the user's role and VIP end date. setUserName
 * sends hidden users to setAnonymity and all others to the four-argument setText.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.util.DensityUtil;

/**
 * A user name: VIPs get a highlight colour and a VIP mark, business accounts a business mark.
 */
public class VipTextView extends AppCompatTextView {
    private final ColorStateList mNormalColor;

    public VipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captured before any setText call changes it, so non-VIP and anonymous names can return
        // to the layout's colour.
        mNormalColor = getTextColors();
        setCompoundDrawablePadding(DensityUtil.dip2px(context, 4));
    }

    public void setText(String text, int role, Long vipLastDate, Long serverTime) {
        long now = serverTime != null ? serverTime : System.currentTimeMillis();
        boolean vip = vipLastDate != null && vipLastDate > now;
        setText(text);
        if (vip) {
            setTextColor(0xFFFF8A00);
        } else {
            setTextColor(mNormalColor);
        }
        // This is the end-side drawable: role 2 shows the business mark even when the user is also
        // VIP, a VIP otherwise shows the VIP mark, and 0 removes the mark.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, role == 2 ? R.drawable.icon_business_mark : vip ? R.drawable.icon_vip_mark : 0, 0);
    }

    public void setUserName(User user, Long serverTime) {
        if (user.hideIdentity()) {
            setAnonymity();
        } else {
            setText(user.nickName, user.role, user.vipLastDate, serverTime);
        }
    }

    public void setAnonymity() {
        setText(R.string.anonymity);
        setTextColor(mNormalColor);
        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
