/*
 * Binds one Dynamic post into a list row: the location with distance, text, comment and like
 * counts, publish time, an image banner, and the publisher's avatar, name and role icon or sex/age
 * tag. The constructor sizes the banner once, and setBaseUi fills every field on each bind.
 * setBaseUi delegates the publisher's avatar and name to setAvatarName, which uses the VIP-aware
 * setters inherited from VipViewHolder. setCommentCount lets a caller refresh only the comment
 * count without rebinding the whole row.
 */
package com.ixrania.hangout.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Dynamic;
import com.ixrania.hangout.image.BannerLoader;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.widget.XLabelView;

import java.util.ArrayList;
import java.util.List;

public class DynamicHolder extends VipViewHolder {

    private List<ImageView> mIvList;

    /**
     * Creates the list on the first call and returns that same instance afterwards, so callers can
     * add to it.
     */
    public List<ImageView> getIvList() {
        if (mIvList == null) {
            mIvList = new ArrayList<>();
        }
        return mIvList;
    }

    public DynamicHolder(View view) {
        super(view);
        Banner banner = getView(R.id.banner);
        if (banner != null) {
            Context context = view.getContext();
            // Makes the banner exactly as tall as the screen is wide. This is done once per
            // holder, because holders are reused across binds.
            banner.getLayoutParams().height = DensityUtil.getScreenWidth(context);
        }
    }

    /**
     * 初始化基本视图信息
     */
    public void setBaseUi(final Context context, final Dynamic item, long serverTime) {
        // The location is written as the address, two spaces, then the distance string that
        // MapUtil derives from the post's coordinates.
        setText(R.id.tv_location, item.locationAddr + "  " + MapUtil.getDistance(item.lat, item.lnt))
                .setText(R.id.tv_content, item.content)
                .setText(R.id.tv_comment, item.commentCount > 0 ? String.valueOf(item.commentCount) : null)
                .setText(R.id.tv_time, TimeUtil.getTimeFormatText(item.publishDt));
        // The banner is shown only for a non-null, non-empty image list. Otherwise it is set to
        // GONE so a recycled row does not keep the previous post's images.
        if (item.images != null && item.images.size() > 0) {
            getView(R.id.container_banner).setVisibility(View.VISIBLE);
            Banner banner = getView(R.id.banner);
            if (banner != null) {
                banner.setImageLoader(new BannerLoader(960));
                // A new listener is attached on each bind so that it captures this item's images
                // and context, not those of the previous item.
                banner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // The position is the tapped page index. The context must be an Activity,
                        // or this cast throws ClassCastException.
                        ImageUtil.imagePreview((Activity) context, position, item.images);
                    }
                });
                banner.update(item.images);
            }
        } else {
            getView(R.id.container_banner).setVisibility(View.GONE);
        }
        setText(R.id.tv_like, item.giveCount > 0 ? String.valueOf(item.giveCount) : null);
        // The selected state of the like container reflects whether the current user has liked the
        // post.
        getView(R.id.container_like).setSelected(item.selfGive);
        View sexAgeTag = getView(R.id.container_sex_age);
        setAvatarName(item, serverTime);
        // When role is 2, the role icon is shown and the sex/age tag is hidden. Any other role
        // hides the icon and fills the tag from the publisher's sex and birthday.
        if (2 == item.role) {
            getView(R.id.iv_role).setVisibility(View.VISIBLE);
            sexAgeTag.setVisibility(View.GONE);
        } else {
            getView(R.id.iv_role).setVisibility(View.GONE);
            XLabelView.setAgeSexUi(sexAgeTag, item.publishUserSex, item.publishUserBirthday);
        }
    }

    public void setAvatarName(Dynamic item, long serverTime) {
        AvatarGroupView avatar = getView(R.id.iv_avatar);
        // The vipLastDate and serverTime values are passed together to both the avatar and the
        // name widgets.
        avatar.setUser(item.publishUser, item.role, item.publishUserHeader, item.vipLastDate, serverTime);
        setText(R.id.tv_name, item.publishUserNickname, item.role, item.vipLastDate, serverTime);
    }

    public void setCommentCount(int commentCount) {
        setText(R.id.tv_comment, commentCount > 0 ? String.valueOf(commentCount) : null);
    }
}
