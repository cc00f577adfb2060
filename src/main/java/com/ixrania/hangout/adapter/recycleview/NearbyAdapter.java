/*
 * Binds nearby people and businesses. A row tap opens business details when role is 2, and user
 * details for any other role. Each row shows an age and sex label, the distance from the last
 * known location, the signature, and an avatar and name styled for VIP status.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.Nullable;
import android.view.View;

import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.VipViewHolder;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Nearby;
import com.ixrania.hangout.module.user.BusinessDetailsActivity;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.widget.XLabelView;

import java.util.List;

public class NearbyAdapter extends XBaseQuickAdapter<Nearby, VipViewHolder> {
    public NearbyAdapter(@Nullable List<Nearby> data) {
        super(R.layout.item_nearby_user, data);
    }

    @Override
    protected void convert(VipViewHolder helper, final Nearby item) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (2 == item.role) {
                    BusinessDetailsActivity.start(mContext, item.id);
                } else {
                    UserDetailsActivity.start(mContext, item.id);
                }
            }
        });
        View sexAge = helper.getView(R.id.container_sex_age);
        XLabelView.setAgeSexUi(sexAge, item.gender, item.birthday);
        helper.setText(R.id.tv_state, MapUtil.getDistance(item.lastUpdateLocation));
        helper.setText(R.id.tv_signature, item.getSignature());
        // serverTime is inherited from XBaseQuickAdapter and is passed so the holder can judge VIP
        // status against server time, not the device clock.
        helper.setVipAvatar(R.id.iv_avatar, item, serverTime);
        helper.setVipName(R.id.tv_name, item, serverTime);
    }
}
