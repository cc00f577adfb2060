/*
 * Binds posts (Dynamic items) into a RecyclerView in one of three layouts, chosen by the mode
 * passed to the constructor: 0 uses the self list layout with a date timeline, 1 the regular list
 * with like and overflow actions, and 2 the message layout. The multi-type delegate turns each
 * post's image count into its view type. onCreateDefViewHolder builds the matching image grid once
 * per holder and stores its ImageViews in the holder's list. convert fills the text and loads
 * images into those stored views, except single-image rows in modes 1 and 2, whose banner view is
 * rebuilt on every bind. Like, pin, unpin and delete go through DynamicService via XHttp, and
 * local data changes and rows refresh only after a successful response.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.DynamicHolder;
import com.ixrania.hangout.api.DynamicService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Dynamic;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.dialog.MenuDialog;
import com.ixrania.hangout.eventbus.DetailsEvent;
import com.ixrania.hangout.eventbus.EventUtil;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DynamicAdapter extends XBaseQuickAdapter<Dynamic, DynamicHolder> {

    /**
     * A post with images uses its image count as its view type, so TYPE_IMAGE_1 to TYPE_IMAGE_4
     * are plain counts; text-only posts use TYPE_TXT.
     */
    public static int TYPE_TXT = 10, TYPE_IMAGE_1 = 1, TYPE_IMAGE_2 = 2, TYPE_IMAGE_3 = 3, TYPE_IMAGE_4 = 4;
    private DynamicService mDynamicService;
    /**
     * Every method reads this to pick its layout and behaviour; the code tests it against 0, 1 and
     * 2.
     */
    private int mMode;

    public DynamicAdapter(@Nullable List<Dynamic> data, int mode) {
        super(data);
        // The service is fetched once and reused for every request this adapter sends.
        mDynamicService = XService.getInstance().getService(DynamicService.class);
        mMode = mode;
        setMultiTypeDelegate(new MultiTypeDelegate<Dynamic>() {
            @Override
            protected int getItemType(Dynamic dynamic) {
                // Worked cases: a null or empty image list gives TYPE_TXT; 3 images give 3; 7
                // images give 7 in mode 1 but 4 in modes 0 and 2.
                int itemType = TYPE_TXT;
                if (null != dynamic.images && 0 != dynamic.images.size()) {
                    itemType = dynamic.images.size();
                    // Only mode 1 keeps counts above four, so its grid later gets one ImageView
                    // per image.
                    if (1 != mMode && itemType >= 4) {
                        itemType = TYPE_IMAGE_4;
                    }
                }
                return itemType;
            }
        });
    }

    @Override
    protected DynamicHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Views added here stay with the holder for its lifetime, so the grid shape depends only
        // on viewType, and convert fills ivList in the order it is built here.
        DynamicHolder holder;
        if (mMode == 0) {
            holder = createBaseViewHolder(parent, R.layout.item_dynamic_list_self);
        } else if (2 == mMode) {
            holder = createBaseViewHolder(parent, R.layout.item_dynamic_message);
        } else {
            holder = createBaseViewHolder(parent, R.layout.item_dynamic_list);
        }
        final RelativeLayout view = holder.getView(R.id.container_banner);
        // Text-only rows hide the banner container; in mode 0 the text itself gets a card
        // background and 14dp padding on every side instead.
        if (TYPE_TXT == viewType) {
            view.setVisibility(View.GONE);
            if (mMode == 0) {
                View tvContent = holder.getView(R.id.tv_content);
                tvContent.setBackgroundResource(R.drawable.bg_dynamic_txt);
                int padding = DensityUtil.dip2px(mContext, 14f);
                tvContent.setPadding(padding, padding, padding, padding);
            }
        } else if (1 == mMode || 2 == mMode) {
            // Modes 1 and 2 share a three-column grid; a single image gets nothing here because
            // convert recreates that view on each bind.
            if (TYPE_IMAGE_1 == viewType) {
                //中图无需添加ImageView
            } else if (viewType > TYPE_IMAGE_1) {
                FlexboxLayout layout = new FlexboxLayout(mContext);
                Drawable divider = mContext.getResources().getDrawable(R.drawable.divider_six);
                layout.setDividerDrawable(divider);
                layout.setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
                layout.setFlexWrap(FlexWrap.WRAP);
                int screenWidth = DensityUtil.getScreenWidth(mContext);
                // Each cell is a third of the screen width left after a fixed margin, 102dp in
                // mode 1 and 125dp in mode 2; for a 1080px screen where 102dp is 306px, mode 1
                // gives (1080 - 306) / 3 = 258px square cells.
                int size = (1 == mMode) ? (screenWidth - DensityUtil.dip2px(mContext, 102f)) / 3
                        : (screenWidth - DensityUtil.dip2px(mContext, 125f)) / 3;
                // One LayoutParams instance is shared by every cell, so all cells get the same
                // size.
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(size, size);
                // One ImageView per image goes into both the holder's ivList and the flexbox, so
                // list index matches image index.
                for (int i = 0; i < viewType; i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(params);
                    holder.getIvList().add(iv);
                    layout.addView(iv);
                }
                view.addView(layout);
            }
        } else {
            // In mode 0, a single image fills the whole banner container.
            if (TYPE_IMAGE_1 == viewType) {
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.getIvList().add(iv);
                view.addView(iv);
            } else if (TYPE_IMAGE_2 == viewType) {
                FlexboxLayout layout = new FlexboxLayout(mContext);
                Drawable divider = mContext.getResources().getDrawable(R.drawable.divider_one);
                layout.setDividerDrawable(divider);
                layout.setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
                layout.setFlexWrap(FlexWrap.WRAP);
                // Two images sit side by side, each half of 88dp wide and a full 90dp tall.
                int size = DensityUtil.dip2px(mContext, 88f) / 2;
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(size, DensityUtil.dip2px(mContext, 90f));
                for (int i = 0; i < viewType; i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(params);
                    holder.getIvList().add(iv);
                    layout.addView(iv);
                }
                view.addView(layout);
            } else if (TYPE_IMAGE_3 == viewType) {
                // Three images use a fixed XML layout attached to the container, and each child it
                // adds is taken in order as an ivList slot.
                LayoutInflater.from(mContext).inflate(R.layout.view_dynamic_img_three, view, true);
                for (int i = 0; i < view.getChildCount(); i++) {
                    holder.getIvList().add((ImageView) view.getChildAt(i));
                }
            } else {
                // In mode 0 the delegate caps counts at four, so only viewType 4 reaches here,
                // giving four square cells each half of 88dp wide.
                FlexboxLayout layout = new FlexboxLayout(mContext);
                Drawable divider = mContext.getResources().getDrawable(R.drawable.divider_one);
                layout.setDividerDrawable(divider);
                layout.setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE);
                layout.setFlexWrap(FlexWrap.WRAP);
                int size = DensityUtil.dip2px(mContext, 88f) / 2;
                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(size, size);
                for (int i = 0; i < viewType; i++) {
                    ImageView iv = new ImageView(mContext);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setLayoutParams(params);
                    holder.getIvList().add(iv);
                    layout.addView(iv);
                }
                view.addView(layout);
            }
        }
        return holder;
    }

    @Override
    protected void convert(final DynamicHolder helper, final Dynamic item) {
        // The view type decides the image step at the end; the mode decides which text and header
        // fields are bound first.
        int viewType = helper.getItemViewType();
        if (1 == mMode) {
            // Mode 1 wires the like and overflow listeners on every bind, capturing this item so
            // that a recycled holder acts on its current post.
            helper.setBaseUi(mContext, item, serverTime);
            helper.getView(R.id.container_like).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doLike(helper, view, item);
                }
            });
            helper.getView(R.id.iv_more).setVisibility(View.VISIBLE);
            helper.getView(R.id.iv_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMoreMenu(view, item, helper);
                }
            });
            if (isPersonal() && item.isTop()) {
                helper.getView(R.id.tv_top).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.tv_top).setVisibility(View.INVISIBLE);
            }
        } else if (2 == mMode) {
            // Mode 2 rows show avatar, name, formatted time and text, with no actions.
            helper.setAvatarName(item, serverTime);
            helper.setText(R.id.tv_time, TimeUtil.getTimeFormatText(item.publishDt));
            helper.setText(R.id.tv_content, item.content);
        } else {
            // Mode 0 timeline: each row's date header comes from comparing its publish time with
            // the previous item's, so a header appears only where the date changes.
            helper.setText(R.id.tv_content, item.content);
            int position = helper.getAdapterPosition();
            long time = item.publishDt;
            Calendar cur = Calendar.getInstance();
            cur.setTimeInMillis(time);
            TextView tvYear = helper.getView(R.id.tv_year);
            TextView tvMonth = helper.getView(R.id.tv_month);
            TextView tvDay = helper.getView(R.id.tv_day);
            TextView tvAddress = helper.getView(R.id.tv_address);
            View dividerDay = helper.getView(R.id.divider_day);
            int year = cur.get(Calendar.YEAR);
            int month = cur.get(Calendar.MONTH) + 1;
            // Month and day are zero-padded to two digits, so March 5 gives "03" and "05";
            // Calendar.MONTH counts from zero, hence the +1.
            String monthTex = month > 9 ? (month + "") : ("0" + month);
            int day = cur.get(Calendar.DAY_OF_MONTH);
            String dayTex = day > 9 ? (day + "") : ("0" + day);
            // The first row always shows year, month, day and address, with no divider above it.
            if (0 == position) {
                dividerDay.setVisibility(View.GONE);
                tvYear.setVisibility(View.VISIBLE);
                tvYear.setText(String.valueOf(year));
                tvMonth.setText(monthTex + "月");
                tvDay.setText(dayTex);
                tvAddress.setText(item.locationAddr);
            } else {
                // Each branch sets or hides every header field because holders are reused; a post
                // from the same day as the one above blanks month, day and address rather than
                // keeping values from an earlier bind.
                long prevTime = getItem(position - 1).publishDt;
                boolean sameDay = TimeUtil.isSameDay(time, prevTime);
                boolean sameYear = TimeUtil.isSameYear(time, prevTime);
                if (sameYear) {
                    //同年数据无需显示年
                    tvYear.setVisibility(View.GONE);
                    if (sameDay) {
                        //同天数据无需显示日期
                        dividerDay.setVisibility(View.GONE);
                        tvMonth.setText("");
                        tvDay.setText("");
                        tvAddress.setText("");
                    } else {
                        //不同天要显示日期
                        dividerDay.setVisibility(View.VISIBLE);
                        tvMonth.setText(monthTex + "月");
                        tvDay.setText(dayTex);
                        tvAddress.setText(item.locationAddr);
                    }
                } else {
                    //不同年要显示年，日期
                    dividerDay.setVisibility(View.VISIBLE);
                    tvYear.setVisibility(View.VISIBLE);
                    tvYear.setText(String.valueOf(year));
                    tvMonth.setText(monthTex + "月");
                    tvDay.setText(dayTex);
                    tvAddress.setText(item.locationAddr);
                }
            }
        }
        // Text-only rows skip image loading entirely.
        if (TYPE_TXT != viewType) {
            List<ImageView> ivList = helper.getIvList();
            // Single-image rows in modes 1 and 2 clear the banner and add a fresh wrap_content,
            // FIT_XY ImageView on each bind, so the view sizes itself to the loaded banner; Glide
            // keeps the fetched data in its disk cache.
            if ((1 == mMode || 2 == mMode) && TYPE_IMAGE_1 == viewType) {
                RelativeLayout rl = helper.getView(R.id.container_banner);
                rl.removeAllViews();
                ImageView iv = new ImageView(mContext);
                iv.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                Glide.with(mContext).load(AliOOSImageUtil.resizeZoomBanner(item.images.get(0)))
                        .apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA)).into(iv);
                rl.addView(iv);
            } else {
                // Other grids load image i into ivList slot i; the slot count was fixed when the
                // holder was built, and in modes 0 and 2 a post with more images than slots shows
                // only the first ones.
                for (int i = 0; i < ivList.size(); i++) {
                    if (mMode == 0) {
                        ImageUtil.setCommonImage(mContext, AliOOSImageUtil.resizeZoomItem(item.images.get(i)), ivList.get(i));
                    } else {
                        // Modes 1 and 2 load through setCircleImage, passing 5 as the last
                        // argument; mode 0 uses setCommonImage.
                        ImageUtil.setCircleImage(mContext, AliOOSImageUtil.resizeZoomItem(item.images.get(i)), ivList.get(i), 5);
                    }
                }
                // The mode 0 four-cell grid shows a count label only when images were capped: 7
                // images give "7张图", while exactly 4 clears the label with null.
                if (mMode == 0 && TYPE_IMAGE_4 == viewType) {
                    int size = item.images.size();
                    helper.setText(R.id.tv_count, size > TYPE_IMAGE_4 ? size + "张图" : null);
                }
            }
        }
    }

    /**
     * Builds the overflow menu for one post: the user's own post gets a MenuDialog built with 3,
     * any other post one built with 2. In mode 0, for a role that passes User.isUser, a pin or
     * unpin entry is inserted at index 0, depending on isTop. Selections are routed by the string
     * resource id of the chosen entry.
     */
    private void showMoreMenu(View view, final Dynamic item, final DynamicHolder helper) {
        MenuDialog dialog;
        if (item.mine()) {
            dialog = new MenuDialog(mContext, 3);
            if (isPersonal() && User.isUser(item.role)) {
                if (item.isTop()) {
                    dialog.appendItem(new MenuDialog.MenuItem(R.string.cancel_top, R.string.cancel_top, 0), 0);
                } else {
                    dialog.appendItem(new MenuDialog.MenuItem(R.string.top_dynamic, R.string.top_dynamic, 0), 0);
                }
            }
        } else {
            dialog = new MenuDialog(mContext, 2);
        }
        BaseDialog.OnConfirmClickListener<Integer> listener = new BaseDialog.OnConfirmClickListener<Integer>() {
            @Override
            public void OnConfirmClick(Integer data) {
                switch (data) {
                    case R.string.delete_dynamic:
                        // Deleting asks for a second confirmation before the request is sent.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                XHttp.getInstance().request(mDynamicService.deleteDynamic(item.id),
                                        mContext, new HttpListener() {
                                            @Override
                                            public void onNextSuccess(Object o) {
                                                // size() is read before remove, so size() - 1 equals
                                                // the number of posts left afterwards; 5 posts
                                                // before the delete gives 4.
                                                EventUtil.getInstance().sendEvent(new DetailsEvent(getData().size() - 1, 1));
                                                // The post's own index is read when the response
                                                // arrives, so rows inserted or removed since the menu
                                                // opened, or this row reused for another post, are
                                                // accounted for.
                                                remove(getData().indexOf(item));
                                            }
                                        });
                            }
                        };
                        DialogUtil.getTwiceConfirmDialog(mContext, R.string.confirm_delete_dynamic, listener).show();
                        break;
                    case R.string.report_dynamic:
                        //举报动态
                        ReportTypeActivity.start(mContext, 2, item.id);
                        break;
                    case R.string.top_dynamic:
                        doTop(helper, item);
                        break;
                    case R.string.cancel_top:
                        cancelTop(helper, item);
                        break;
                    default:
                        break;
                }
            }
        };
        dialog.setOnConfirmClickListener(listener);
        dialog.showLeftAs(view);
    }

    /**
     * True only for mode 0, whose rows use the self layout.
     */
    private boolean isPersonal() {
        return mMode == 0;
    }

    /**
     * Pins a post. On success the post is stamped with the current time and moved to the front of
     * the data; a post already first is only stamped. The whole list is redrawn because positions
     * shift.
     */
    private void doTop(final BaseViewHolder helper, final Dynamic item) {
        XHttp.getInstance().request(mDynamicService.top(item.id), mContext, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                item.top = System.currentTimeMillis();
                int index = getData().indexOf(item);
                if (index != 0) {
                    Dynamic remove = getData().remove(index);
                    // After the removal, index 0 still holds the previous head, which is unpinned
                    // before the new post is inserted ahead of it.
                    getData().get(0).top = null;
                    getData().add(0, remove);
                }
                notifyDataSetChanged();
            }

            @Override
            public void onNextError(int state, String msg) {
                // This override handles only state 40013, for which it opens the VIP prompt about
                // pinning.
                if (40013 == state) {
                    DialogUtil.showOpenVipDialog(mContext, R.string.hint_open_vip_top_dymanic);
                }
            }
        });
    }

    /**
     * Unpinning asks for confirmation first, then clears the top value and rebinds only this row,
     * without reordering the list.
     */
    private void cancelTop(final BaseViewHolder helper, final Dynamic item) {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                XHttp.getInstance().request(mDynamicService.cancelTop(item.id), mContext, new HttpListener() {
                    @Override
                    public void onNextSuccess(Object o) {
                        item.top = null;
                        // The position is read when the response arrives, so the rebind targets
                        // wherever the holder sits at that moment.
                        notifyItemChanged(helper.getAdapterPosition());
                    }
                });
            }
        };
        DialogUtil.getTwiceConfirmDialog(mContext, R.string.hint_cancel_top_dynamic, onClickListener).show();
    }

    /**
     * Toggles a like: the current state comes from the clicked view's selected flag, and the
     * request asks for the opposite state under the keys tid and action.
     */
    private void doLike(final BaseViewHolder helper, View view, final Dynamic item) {
        final boolean selected = view.isSelected();
        HashMap<String, Object> map = new HashMap<>();
        map.put("tid", item.id);
        map.put("action", !selected);
        XHttp.getInstance().request(mDynamicService.like(HttpHelper.getJsonBody(map)), mContext, new HttpListener() {
            @Override
            public void onNextSuccess(Object o) {
                // The count changes only after the server confirms: a post not yet liked with 3
                // likes becomes 4 with selfGive true; a liked one with 3 becomes 2 with selfGive
                // false.
                item.giveCount = item.giveCount + (selected ? -1 : 1);
                item.selfGive = !selected;
                notifyItemChanged(helper.getAdapterPosition());
            }
        });
    }
}
