/*
 * Binds Event items to list rows in two layouts chosen by each event's role: role 2 rows show a
 * business-style event with its license, time range and pay type, and other rows show a personal
 * event with gender, location, tags and joined users. The constructor maps role to layout.
 * onCreateDefViewHolder adds an extra inflated part to role 1 holders. convert fills every bound
 * row and resets views that a recycled holder may still hold from an earlier item. Tapping a row
 * opens a detail screen, and tapping the location icon animates the location text's width open or
 * shut.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.VipViewHolder;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.hinterface.OnInfoPerfectCheckListener;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.event.EventDetailsActivity;
import com.ixrania.hangout.module.event.EventDetailsBActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

import java.util.List;

public class TogetherListAdapter extends XBaseQuickAdapter<Event, VipViewHolder> {
    /**
     * Adapter-wide guard, set on a location-icon click and cleared when that animation ends; while
     * it is true, location clicks on every row are ignored, so only one such animation runs at a
     * time.
     */
    private boolean isAnimating = false;

    public TogetherListAdapter(@Nullable List<Event> data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<Event>() {
            @Override
            protected int getItemType(Event event) {
                // The item type is the raw role value; only 1 and 2 get a layout registered below,
                // so any other role has no layout of its own here.
                return event.role;
            }
        });
        getMultiTypeDelegate().registerItemType(1, R.layout.item_together)
                .registerItemType(2, R.layout.item_together_business);
    }

    @Override
    protected VipViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        VipViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        // 如果是普通活动, 添加相应的 view
        if (1 == viewType) {
            RelativeLayout relativeLayout = holder.getView(R.id.container_event_info);
            LayoutInflater.from(mContext).inflate(R.layout.view_together_part, relativeLayout, true);
        }
        return holder;
    }

    @Override
    protected void convert(VipViewHolder helper, final Event item) {
        helper.setText(R.id.tv_time, TimeUtil.getTimeFormatText(item.createDt));
        // The detail screen opens from onPassCheck: role 2 events go to EventDetailsBActivity and
        // all others to EventDetailsActivity, each given the event's actId.
        helper.itemView.setOnClickListener(new OnInfoPerfectCheckListener() {
            @Override
            public void onPassCheck(View v) {
                if (2 == item.role) {
                    EventDetailsBActivity.start(mContext, item.actId);
                } else {
                    EventDetailsActivity.start(mContext, item.actId);
                }
            }
        });

        AvatarGroupView avatar = helper.getView(R.id.iv_avatar);
        avatar.setUser(item.createUser, item.role, item.avatarAddr, item.vipLastDate, serverTime);
        helper.setText(R.id.tv_distance, MapUtil.getDistance(item.actLat, item.actLng));

        if (2 == item.role) {
            // Both branches show the first picture; an event without pictures shows none.
            ImageUtil.setPartCircleImage(mContext, AliOOSImageUtil.resizeZoomBanner(
                    item.getBanner()), (ImageView) helper.getView(R.id.iv_image), 8f);
            helper.setText(R.id.tv_name, item.nickName);
            helper.setText(R.id.tv_license, mContext.getString(R.string.format_official_account, item.license));
            // Two lines of text: the topic, then the start and end times joined by 至, each cut by
            // TimeUtil.cutYearSecondTime.
            helper.setText(R.id.tv_theme, item.actTopic + "\n" + TimeUtil.cutYearSecondTime(item.actDt) + "至" + TimeUtil.cutYearSecondTime(item.actEndDt));
            helper.setText(R.id.tv_type, Event.getEventPayType(item.actPaytype));
            // Hands the same tv_type view to the item after its text is set, so anything the item
            // changes there applies on top of the pay-type text.
            item.setBusinessPayTypeView((TextView) helper.getView(R.id.tv_type));
        } else {
            ImageUtil.setCommonImage(mContext, AliOOSImageUtil.resizeZoomBanner(item.getBanner()),
                    (ImageView) helper.getView(R.id.iv_image));
            helper.setText(R.id.tv_name, item.nickName, item.role, item.vipLastDate, serverTime);
            helper.setText(R.id.tv_content, item.getSignature());
            // Every gender value sets an image: 1 and 2 pick an icon and anything else gets the
            // transparent colour, so a recycled row never keeps the previous item's icon.
            if (1 == item.gender) {
                helper.setImageResource(R.id.iv_gender, R.drawable.icon_man_blue);
            } else if (2 == item.gender) {
                helper.setImageResource(R.id.iv_gender, R.drawable.icon_women_pink);
            } else {
                helper.setImageResource(R.id.iv_gender, R.color.transparent);
            }
            helper.setText(R.id.tv_type, Event.getEventPayType(item.actPaytype));
            final TextView tvLocation = helper.getView(R.id.tv_location);
            // A recycled row may hold another row's opened or closed location: back to the layout's.
            tvLocation.setVisibility(View.VISIBLE);
            tvLocation.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvLocation.setText(item.actAddress);
            // Unlike role-2 rows, the topic and start time are joined with no separator and no end
            // time is shown.
            helper.setText(R.id.tv_theme, item.actTopic + TimeUtil.cutYearSecondTime(item.actDt));

            helper.getView(R.id.iv_location).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isAnimating) {
                        isAnimating = true;
                        // Visibility alone picks the direction; because binding resets it to
                        // VISIBLE, the first click on a freshly bound row closes the text.
                        if (tvLocation.getVisibility() == View.VISIBLE) {
                            animateClose(tvLocation);
                        } else {
                            animateOpen(tvLocation);
                        }
                    }
                }
            });

            // 设置标签
            LinearLayout llLabels = helper.getView(R.id.container_labels);
            // Tags are rebuilt on each bind; without clearing, a reused holder would append to the
            // previous item's tags. A null tag list leaves the container empty.
            llLabels.removeAllViews();
            if (item.activityTags != null) {
                // One LayoutParams object is shared by every tag view; padding is 12 dp sideways
                // and 3 dp vertically, converted to pixels once per bind.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                int padding = DensityUtil.dip2px(mContext, 12);
                int paddingV = DensityUtil.dip2px(mContext, 3);
                for (int i = 0; i < item.activityTags.size(); i++) {
                    TextView tv = new TextView(mContext);
                    tv.setTextColor(mContext.getResources().getColor(R.color.white));
                    tv.setBackgroundResource(R.drawable.bg_suspending_tag);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(10);
                    tv.setPadding(padding, paddingV, padding, paddingV);
                    tv.setLayoutParams(params);
                    tv.setText(item.activityTags.get(i).tagText);
                    llLabels.addView(tv);
                }
            }

            // 加入者头像
            FlexboxLayout flb = helper.getView(R.id.flb_users);
            // Cleared for the same reason as the tags, so avatars from an earlier item do not
            // remain in a reused row.
            flb.removeAllViews();
            if (item.activityParters != null) {
                int userSize = item.activityParters.size();
                for (int i = 0; i < userSize; i++) {
                    AvatarGroupView iv = new AvatarGroupView(mContext, 30);
                    Event.ActivityParter user = item.activityParters.get(i);
                    // 如果是活动的创建者, 强制显示真实角色
                    if (item.isCreator()) {
                        user.clearHide();
                    }
                    iv.setUser(user, null);
                    flb.addView(iv);
                }
                // The count text shows getConfirmCount(false) against actNumberofparters through
                // an HTML string resource, while avatars are drawn for every listed partner; with
                // no partner list the count shown is 0.
                helper.setText(R.id.tv_number, Html.fromHtml(mContext.getString(R.string.html_enroll_count,
                        item.getConfirmCount(false), item.actNumberofparters)));
            } else {
                helper.setText(R.id.tv_number, Html.fromHtml(mContext.getString(R.string.html_enroll_count,
                        0, item.actNumberofparters)));
            }
        }
    }

    /**
     * Makes the view visible, measures its full width, then grows the layout width from 24 dp up
     * to that width; isAnimating is cleared only when the animator ends. If 24 dp comes to 72 px
     * and the text measures 300 px, widths run from 72 up to 300.
     */
    private void animateOpen(final TextView view) {
        view.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED in both directions lets the TextView report the width its text wants, rather
        // than the narrowed width it may hold after a close.
        view.measure(widthSpec, widthSpec);
        int measuredWidth = view.getMeasuredWidth();
        ValueAnimator animator = createDropAnimator(view, DensityUtil.dip2px(mContext, 24), measuredWidth);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                isAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * Shrinks from the width on screen now down to 24 dp, and only at the end hides the view and
     * clears isAnimating, so the text stays visible while it narrows.
     */
    private void animateClose(final View view) {
        int origWidth = view.getWidth();
        ValueAnimator animator = createDropAnimator(view, origWidth, DensityUtil.dip2px(mContext, 24));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                isAnimating = false;
            }
        });
        animator.start();
    }

    /**
     * Builds an unstarted int animator from start to end whose every update writes the value into
     * the view's layout width; setLayoutParams is called each time so the new width is laid out.
     * The caller adds the end listener and starts it.
     */
    private ValueAnimator createDropAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.width = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }
}
