/*
 * Binds one Evaluation row: the comment, like count and state, star rating with formatted score,
 * the author or an anonymous placeholder, the time, and an image grid in a FlexboxLayout. The
 * image views are rebuilt on every bind. A single image gets the banner-style resize and FIT_XY,
 * while several images become square tiles. The tile layout params are computed on the first bind
 * and cached. Tapping any image opens a preview at the index stored in its tag.
 */
package com.ixrania.hangout.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Evaluation;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.view.StarBar;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

public class EvaluationHolder extends VipViewHolder {

    /**
     * One instance is shared by every tile of every bind of this holder.
     */
    private FlexboxLayout.LayoutParams mImgParams; // 图片布局参数

    public EvaluationHolder(View view) {
        super(view);
    }

    public void setUi(Context mContext, Evaluation item) {
        if (mImgParams == null) {
            // Each tile is (screen width − 108dp) / 3. For example, a 1080 px screen at density 3
            // gives (1080 − 324) / 3 = 252 px per tile.
            int size = (DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 36 * 3)) / 3;
            mImgParams = new FlexboxLayout.LayoutParams(size, size);
        }
        setText(R.id.tv_content, item.comment);
        // Unlike the comment count elsewhere, this count is shown even when it is 0.
        setText(R.id.tv_like, String.valueOf(item.giveCount));
        getView(R.id.container_like).setSelected(item.selfGive);
        StarBar starBar = getView(R.id.starBar);
        starBar.setStarMark(item.star);
        setText(R.id.tv_score, mContext.getString(R.string.format_score, item.star));
        // Anonymous reviews get the placeholder avatar and name from setAnonymity. Otherwise the
        // VIP-aware name and avatar are bound with a null server time.
        if (item.anonymity()) {
            setAnonymity();
        } else {
            setText(R.id.tv_name, item.nickname, item.role, item.vipLastDate, null);
            setVipAvatar(R.id.iv_avatar, item.userId, item.role, item.avatarAddr, item.vipLastDate, null);
        }
        setText(R.id.tv_time, TimeUtil.getTimeFormatText(item.createDt));
        FlexboxLayout flb = getView(R.id.flb_images);
        // Old image views are cleared first; without this, images from earlier binds would pile up
        // in the recycled row.
        flb.removeAllViews();
        int size = item.imageList == null ? 0 : item.imageList.size();
        if (item.imageList != null && size > 0) {
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is read back from the tag set when the view was created. The
                    // context must be an Activity for this cast to succeed.
                    ImageUtil.imagePreview((Activity) mContext, (Integer) v.getTag(R.id.index), item.imageList);
                }
            };
            flb.setVisibility(View.VISIBLE);
            if (size == 1) {
                // A lone image gets no explicit layout params and uses the banner-size resize
                // instead of the tile size.
                ImageView iv = new ImageView(mContext);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setTag(R.id.index, 0);
                iv.setOnClickListener(listener);
                ImageUtil.setCommonImage(mContext, AliOOSImageUtil.resizeZoomBanner(item.imageList.get(0)), iv);
                flb.addView(iv);
            } else {
                for (int i = 0; i < size; i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // All tiles share the cached mImgParams instance, so they all have the same
                    // square size.
                    iv.setLayoutParams(mImgParams);
                    iv.setTag(R.id.index, i);
                    iv.setOnClickListener(listener);
                    ImageUtil.setCommonImage(mContext, AliOOSImageUtil.resizeZoomItem(item.imageList.get(i)), iv);
                    flb.addView(iv);
                }
            }
        } else {
            flb.setVisibility(View.GONE);
        }
    }
}
