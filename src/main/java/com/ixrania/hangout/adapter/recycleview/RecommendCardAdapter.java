/*
 * Shows full-height cards for recommended users. When a holder is created, the main image is sized
 * to the screen height minus 72dp and the status bar. Binding fills the user info and the extra
 * images, and adds a scroll listener that shifts the seek indicator's parent in proportion to the
 * scroll. Like and delete taps go to the adapter's child-click callback.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.UserCardHolder;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.RecommendUser;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.view.XScrollView;

import java.util.List;

public class RecommendCardAdapter extends XBaseQuickAdapter<RecommendUser, UserCardHolder> {
    /**
     * Worked out once, on the first holder creation, then reused for every holder and by the
     * scroll ratio.
     */
    private int            mImgHeight;
    private GeocodeSearch mGeocodeSearch; // 逆地址
    public RecommendCardAdapter(@Nullable List data) {
        super(R.layout.item_recommend_user_t, data);
    }

    @Override
    protected UserCardHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        UserCardHolder usUserCardHolder = super.onCreateDefViewHolder(parent, viewType);
        if (mImgHeight == 0) {

            // Example: a 1920px screen at density 3 with a 72px status bar gives 1920 - 216 - 72 =
            // 1632px.
            mImgHeight = DensityUtil.getScreenHeight(mContext) - DensityUtil.dip2px(mContext, 48 + 24) - DensityUtil.getStatusBarHeight(mContext);
        }
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mImgHeight);
        ImageView iv = usUserCardHolder.getView(R.id.iv_image);
        iv.setLayoutParams(mLayoutParams);
        return usUserCardHolder;
    }

    @Override
    protected void convert(final UserCardHolder helper, RecommendUser item) {
        // The callback from the user info view clicks iv_delete, so it follows the same path as
        // the delete button.
        helper.setUserBaseInfo(mContext, item, new BaseDialog.OnConfirmClickListener() {
            @Override
            public void OnConfirmClick(Object data) {
                helper.getView(R.id.iv_delete).performClick();
            }
        });
        // images[0] is the avatar; the rest are shown (a view, so a rebind drops nothing).
        helper.setOtherAvatarImgs(mContext, item.images == null || item.images.isEmpty() ? null : item.images.subList(1, item.images.size()));
        final View seek = helper.getView(R.id.v_seek);
        final XScrollView scrollView = helper.getView(R.id.sv);
        // The furthest the indicator can move, in pixels.
        final int scrollMax = DensityUtil.dip2px(mContext, 50);
        scrollView.setScrollViewListener(new XScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(XScrollView scrollView, int x, int y, int oldx, int oldy) {
                View child = scrollView.getChildAt(0);
                int svH = child.getHeight();
                // Maps the scroll range (content height minus image height) onto 0 to scrollMax,
                // multiplying first to keep integer precision. Example: content 2632px, image
                // 1632px, y 500 and scrollMax 150 give 150 × 500 / 1000 = 75.
                int toY = scrollMax * y / (svH - mImgHeight);//终点是滚动0到合适的比值 如1/5
                ViewGroup parent = (ViewGroup) seek.getParent();
                // A negative scroll value moves the parent's content down by toY.
                parent.scrollTo(0, -toY);
            }
        });
        // Registers these views for the library's child-click callback, where the like and delete
        // actions are handled.
        helper.addOnClickListener(R.id.iv_like);
        helper.addOnClickListener(R.id.iv_delete);
    }
}
