/*
 * Binds Business entries into a single row layout. Tapping a row opens the business details by
 * userId. Each row shows the door photo, name, location and distance, a star bar, a comment count,
 * price-level icons and a category tag. The number of price icons comes from getLevel, which sorts
 * avgPrice into bands.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Business;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.user.BusinessDetailsActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.view.StarBar;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

import java.util.List;

/**
 * 商家列表
 */

public class BusinessAdapter extends XBaseQuickAdapter<Business, BaseViewHolder> {
    public BusinessAdapter(@Nullable List<Business> data) {
        super(R.layout.item_nearby_business_1, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Business item) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusinessDetailsActivity.start(mContext, item.userId);
            }
        });
        ImageUtil.setCircleImage(mContext, AliOOSImageUtil.resizeZoomBanner(item.doorPhoto), (ImageView) helper.getView(R.id.iv_image), 6);
        helper.setText(R.id.tv_name, item.nickname).setText(R.id.tv_location, item.location)
                .setText(R.id.tv_distance, MapUtil.getDistance(item.lat, item.lnt));
        StarBar starBar = helper.getView(R.id.starBar);
        // The mark is set either way. Only a positive rating shows the bar; zero hides it again.
        if (item.star > 0) {
            starBar.setVisibility(View.VISIBLE);
            starBar.setStarMark(item.star);
        } else {
            starBar.setVisibility(View.GONE);
            starBar.setStarMark(item.star);
        }
        // A comment count of zero or less shows the fixed no-evaluation text instead of a number.
        if (item.commentCount > 0) {
            helper.setText(R.id.tv_score, mContext.getString(R.string.format_evaluation, item.commentCount));
        } else {
            helper.setText(R.id.tv_score, R.string.none_evaluation);
        }

        // For an avgPrice of 120, getLevel returns 3, so three icons are added.
        int level = getLevel(item.avgPrice);
        LinearLayout llLevel = helper.getView(R.id.ll_price_level);
        // Old icons are cleared first, because a reused holder still holds the icons of its
        // previous item.
        llLevel.removeAllViews();
        for (int i = 0; i < level; i++) {
            ImageView iv = new ImageView(mContext);
            // Each icon is a 14dp square.
            int dimen = DensityUtil.dip2px(mContext, 14);
            iv.setImageResource(R.drawable.icon_price_level);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimen, dimen);
            iv.setLayoutParams(params);
            llLevel.addView(iv);
        }

        helper.setText(R.id.tv_tag, item.category);
    }

    /**
     * Bands: 0 or below gives 0; below 50 gives 1; 50 up to below 100 gives 2; 100 up to below 300
     * gives 3; 300 and above gives 4. A price of exactly 50 gives 2.
     */
    private int getLevel(float avgPrice) {
        if (avgPrice <=  0) {
            return 0;
        }
        if (avgPrice < 50) {
            return 1;
        } else if (avgPrice < 100) {
            return 2;
        } else if (avgPrice < 300) {
            return 3;
        } else {
            return 4;
        }
    }
}
