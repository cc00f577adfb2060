/*
 * Shows event orders in one of two layouts chosen by eventType: type 1 uses item_event, and every
 * other type uses item_event_order. The shared binding fills the cover image, the order state
 * badge, the theme, the address, the time, a date header, and a white mask for events that have
 * already started. Type 2 rows also show a price and a peer tag. All other rows show up to two
 * participant avatars, plus a "more" icon when there are extra avatars.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.EventOrder;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.view.PileGroup;
import com.ixrania.hangout.widget.PeerTypeTagView;
import com.ixrania.hangout.widget.XEventOrderStateView;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

import java.util.List;

public class EventOrderAdapter extends XBaseQuickAdapter<EventOrder, BaseViewHolder> {

    /**
     * These values are used only to pass between getItemViewType and onCreateDefViewHolder.
     */
    private int TYPE_PAY    = 1;
    private int TYPE_NO_PAY = 2;

    public EventOrderAdapter(@Nullable List<EventOrder> data) {
        super(data);
    }

    /**
     * eventType 1 maps to TYPE_NO_PAY and any other eventType to TYPE_PAY. When getItem gives
     * null, the parent's view type is kept.
     */
    @Override
    public int getItemViewType(int position) {
        EventOrder item = getItem(position);
        if (item != null) {

            if ((1 == item.eventType)) {
                return TYPE_NO_PAY;
            }
            return TYPE_PAY;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected View getItemView(@LayoutRes int layoutResId, ViewGroup parent) {
        return super.getItemView(layoutResId, parent);
    }

    /**
     * Must agree with getItemViewType: TYPE_NO_PAY inflates item_event, and everything else,
     * including the parent's types, inflates item_event_order.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (TYPE_NO_PAY == viewType) {

            return createBaseViewHolder(parent, R.layout.item_event);
        }
        return createBaseViewHolder(parent, R.layout.item_event_order);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventOrder item) {
        // The image URL is passed through resizeZoom with 200 before loading, so a reduced image
        // is fetched.
        ImageUtil.setCommonRadiusImage(mContext, AliOOSImageUtil.resizeZoom(item.image, 200), (ImageView) helper.getView(R.id.iv_image));
        XEventOrderStateView xEventOrderStateView = helper.getView(R.id.x_order_state);
        // The state badge appears only for items with a non-empty id. INVISIBLE keeps its space,
        // so rows without an order stay aligned.
        if (!TextUtils.isEmpty(item.id)) {
            xEventOrderStateView.setVisibility(View.VISIBLE);
            xEventOrderStateView.setState(item.state, item.actStatusText);
        } else {

            xEventOrderStateView.setVisibility(View.INVISIBLE);
        }
        // Only type 2 binds a price and a peer tag. Every other type, including the item_event
        // layout, goes to the avatar branch, so those layouts need the pg view.
        if (2 == item.eventType) {                          //互动
            helper.setText(R.id.tv_price, Html.fromHtml(mContext.getString(R.string.html_peer_price, String.valueOf(item.price))));
            PeerTypeTagView peerTypeTagView = helper.getView(R.id.peer_type_tag);
            peerTypeTagView.setType(item.peerType);
        } else {                                              //活动

            // One 30dp LayoutParams object is shared by every avatar view added below.
            int size = DensityUtil.dip2px(mContext, 30);
            if (item.avatars != null) {
                ViewGroup.MarginLayoutParams mLayoutParams = new ViewGroup.MarginLayoutParams(size, size);
                PileGroup pg = helper.getView(R.id.pg);
                // Cleared before filling because a recycled holder still holds the previous item's
                // avatars.
                pg.removeAllViews();
                // Caps the pile at two avatars. With 5 avatars, two are shown plus the more icon;
                // with 2, both are shown and no icon; with 0, nothing is shown.
                int length = Math.min(2, item.avatars.size());
                for (int i = 0; i < length; i++) {

                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(mLayoutParams);
                    ImageUtil.setCircleBorderImage(mContext, item.avatars.get(i), iv);
                    pg.addView(iv);
                }
                if (item.avatars.size() > length) {

                    ImageView iv = new ImageView(mContext);
                    iv.setLayoutParams(mLayoutParams);
                    ImageUtil.setCircleBorderImage(mContext, R.drawable.icon_enroll_more, iv);
                    pg.addView(iv);
                }
            } else {
                ((PileGroup) helper.getView(R.id.pg)).removeAllViews();
            }
        }
        helper.setText(R.id.tv_theme, item.theme)
                .setText(R.id.tv_location, item.address);


        // The date is shown only when this item's day differs from the item before it. Position 0
        // always shows it.
        int position = helper.getAdapterPosition();
        long time = item.getRealTime();
        if (position != 0) {

            // Only the item directly before is compared, so a date header marks each change of day
            // between neighbouring rows.
            long prevTime = getItem(position - 1).getRealTime();
            boolean sameDay = TimeUtil.isSameDay(time, prevTime);
            if (sameDay) {

                helper.getView(R.id.tv_date).setVisibility(View.GONE);
            } else {

                helper.getView(R.id.tv_date).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_date, TimeUtil.getDateOnly(time));
            }
        } else {

            helper.getView(R.id.tv_date).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_date, TimeUtil.getDateOnly(time));
        }
        helper.setText(R.id.tv_time, TimeUtil.getTimeOnly(time));
        // Only events that have not started are left unmasked; every other event is covered by the
        // white mask.
        if (item.unStart()) {

            helper.getView(R.id.v_masking_white).setVisibility(View.INVISIBLE);
        } else {

            helper.getView(R.id.v_masking_white).setVisibility(View.VISIBLE);
        }
    }
}
