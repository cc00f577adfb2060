/*
 * Base holder that adds chainable setters, which pass the name, role, VIP date and server time to
 * VipTextView and AvatarGroupView so those widgets can render VIP state. It also provides
 * setAnonymity, which is used by EvaluationHolder for anonymous reviews. Each setter casts the
 * view found by id, so the id must refer to a view of the matching widget type.
 */
package com.ixrania.hangout.adapter.holder;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.widget.VipTextView;

public class VipViewHolder extends BaseViewHolder {

    public VipViewHolder(View view) {
        super(view);
    }

    /**
     * Overloads the inherited setText. A null serverTime is accepted here, as EvaluationHolder
     * passes.
     */
    public VipViewHolder setText(int viewId, String text, int role, Long vip, Long serverTime) {
        VipTextView tv = getView(viewId);
        tv.setText(text, role, vip, serverTime);
        return this;
    }

    public VipViewHolder setVipAvatar(int viewId, User user, Long serverTime) {
        AvatarGroupView avatar = getView(viewId);
        avatar.setUser(user, serverTime);
        return this;
    }

    public VipViewHolder setVipAvatar(int viewId, long id, int role, String avatar, Long vip, Long serverTime) {
        AvatarGroupView iv = getView(viewId);
        iv.setUser(id, role, avatar, vip, serverTime);
        return this;
    }

    public VipViewHolder setVipName(int viewId, User user, Long serverTime) {
        VipTextView tv = getView(viewId);
        tv.setUserName(user, serverTime);
        return this;
    }

    /**
     * The null checks let this run on layouts that lack either view. The avatar is disabled so
     * that an anonymous avatar does not respond to clicks.
     */
    public void setAnonymity() {
        AvatarGroupView iv = getView(R.id.iv_avatar);
        VipTextView tv = getView(R.id.tv_name);
        if (iv != null) {
            iv.setEnabled(false);
            iv.setAnonymity();
        }
        if (tv != null) {
            tv.setAnonymity();
        }
    }
}
