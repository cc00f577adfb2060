/*
 * Binds event cards for a staggered grid. Each card's image height is worked out once per adapter
 * position and kept in mHeights, so a card keeps the same height every time it is bound again.
 * Tapping the avatar opens the creator's profile, and tapping the card opens the event details.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.Nullable;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.event.EventDetailsActivity;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.widget.PeerTypeTagView;

import java.util.List;

public class PeerListAdapter extends BaseQuickAdapter<Event, BaseViewHolder> {
    /**
     * Keyed by adapter position and filled on first bind. Nothing in this adapter clears it, so a
     * position keeps its first height even if its event changes.
     */
    private SparseArray<Integer> mHeights = new SparseArray<>();

    public PeerListAdapter(@Nullable List<Event> data) {
        super(R.layout.item_peer, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final Event item) {
        ImageView iv = helper.getView(R.id.iv_image);
        int height;
        int position = helper.getAdapterPosition();
        if (mHeights.get(position) == null) {
            // Example: on a 1080px-wide screen at density 3, an even position gets 540px and an
            // odd position gets 540 + 144 × 2 = 828px.
            height = DensityUtil.getScreenWidth(mContext) / 2;
            // odd positions get a taller image for the staggered layout
            if (position % 2 != 0) {
                height += DensityUtil.dip2px(mContext, 48) * 2;
            }
            mHeights.put(position, height);
        } else {
            height = mHeights.get(position);
        }
        // Changes the existing layout params in place before the image loads, so the card takes
        // its cached height.
        iv.getLayoutParams().height = height;
        // The first picture is the cover; an event without pictures shows none.
        ImageUtil.setPartCircleImage(mContext, item.getBanner(), iv);
        ImageView ivAvatar = helper.getView(R.id.iv_avatar);
        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDetailsActivity.start(mContext, item.createUser);
            }
        });
        ImageUtil.setCircleAvatarImage(mContext, item.avatarAddr, ivAvatar);
        helper.setText(R.id.tv_theme, item.actTopic)
                .setText(R.id.tv_location, item.actAddress)
                .setText(R.id.tv_name, item.nickName);
        helper.setText(R.id.tv_price, Html.fromHtml(mContext.getString(R.string.html_peer_price, String.valueOf(item.actUnitprice))));
        PeerTypeTagView peerTypeTagView = helper.getView(R.id.peer_type_tag);
        peerTypeTagView.setType(item.actPaytype);
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventDetailsActivity.start(mContext, item.actId);
            }
        });
    }
}
