/*
 * Binds Attention entries in a mode fixed at construction: 5 is the blacklist, 6 is search, and
 * any other value is a follow list. The constructor picks the layout, and only the follow list
 * splits rows by role into two item types. In convert, a blacklist row opens a menu for viewing
 * the profile, reporting, or calling cancelBlack and removing the row on success. Rows in the
 * other modes open the profile on tap, and the follow list also fills role-specific fields plus
 * distance and time text. Every row then gets its VIP avatar and name, rendered against
 * serverTime.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.ixrania.hangout.R;
import com.ixrania.hangout.adapter.holder.VipViewHolder;
import com.ixrania.hangout.api.UserService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Attention;
import com.ixrania.hangout.dialog.MenuCenterDialog;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.module.user.BusinessDetailsActivity;
import com.ixrania.hangout.module.user.UserDetailsActivity;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.XLabelView;

import java.util.List;

/**
 * 关注列表
 */

public class AttentionAdapter extends XBaseQuickAdapter<Attention, VipViewHolder> {
    /**
     * Any value other than 5 or 6 uses the follow-list layouts. The value 1 also appends a time to
     * the state text.
     */
    private int mMode;//5:黑名单,6:搜索

    public AttentionAdapter(@Nullable List<Attention> data, int mode) {
        super(data);
        this.mMode = mode;

        if (5 == mMode) {
            mLayoutResId = R.layout.item_black_list;
        } else if (6 == mMode) {
            mLayoutResId = R.layout.item_search_item;
        } else {
            mLayoutResId = R.layout.item_attention;

            // The item type is the entry's role. Only roles 1 and 2 are registered, each with its
            // own layout.
            setMultiTypeDelegate(new MultiTypeDelegate<Attention>() {
                @Override
                protected int getItemType(Attention item) {
                    return item.role;
                }
            });
            getMultiTypeDelegate()
                    .registerItemType(1, R.layout.item_attention)
                    .registerItemType(2, R.layout.item_attention_business);
        }
    }

    @Override
    protected VipViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return super.onCreateDefViewHolder(parent, viewType);
    }

    @Override
    protected void convert(final VipViewHolder helper, final Attention item) {
        // Blacklist rows show when the block was made, formatted from modifyDt.
        if (5 == mMode) {
            helper.setText(R.id.tv_state, mContext.getString(R.string.format_black_time, TimeUtil.getTime(item.modifyDt)));
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuCenterDialog dialog = new MenuCenterDialog(mContext, 9);
                    dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
                        @Override
                        public void OnConfirmClick(Integer data) {
                            // data is the string resource id of the picked menu entry, so the
                            // cases match on those ids.
                            switch (data) {
                                case R.string.check_personal_info://查看个人资料
                                    checkItem(item);
                                    break;
                                case R.string.report_the_user://举报用户
                                    ReportTypeActivity.start(mContext, 1, item.id);
                                    break;
                                case R.string.cancel_blacklist://从黑名单中移除
                                    // The unblock request goes through XHttp with this context,
                                    // and only a successful response removes the row.
                                    XHttp.getInstance().request(XService.getInstance().getService(UserService.class).cancelBlack(item.id), mContext, new HttpListener() {
                                        @Override
                                        public void onNextSuccess(Object o) {
                                            XToast.showShort(R.string.cancel_success);
                                            // The user's own index is read when the response
                                            // arrives, so the right row is removed even if rows above
                                            // it went away, or this row was reused, in the meantime.
                                            remove(getData().indexOf(item));
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    dialog.show();
                }
            });
        } else {
            // In search and follow modes a tap goes straight to the matching details screen.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkItem(item);
                }
            });
            // Search mode skips the role fields and the state text entirely.
            if (6 != mMode) {
                // Roles other than 1 and 2 fall to default and fill no role-specific field.
                switch (helper.getItemViewType()) {
                    case 1:
                        XLabelView xLabelView = helper.getView(R.id.x_label_view);
                        xLabelView.setData(item);
                        helper.setText(R.id.tv_signature, item.getSignature());
                        break;
                    case 2://认证商家
                        helper.setText(R.id.tv_account, mContext.getString(R.string.format_official_account, item.license));
                        break;
                    default:
                        break;
                }

                // The location is stored as "longitude,latitude". For "121.47,31.23", getDistance
                // receives 31.23 first and 121.47 second. Both parts must parse as doubles.
                if (!TextUtils.isEmpty(item.lastUpdateLocation)) {
                    String[] ss = item.lastUpdateLocation.split(",");
                    if (ss.length == 2) {
                        helper.setText(R.id.tv_state, MapUtil.getDistance(Double.parseDouble(ss[1]), Double.parseDouble(ss[0])));
                    } else {
                        // The state text is cleared explicitly, because the holder may still show
                        // text from a previous entry.
                        helper.setText(R.id.tv_state, "");
                    }
                } else {
                    helper.setText(R.id.tv_state, "");
                }

                // Only mode 1 appends " | " and the time from modifyDt, after the distance text.
                // When there is no location, the text starts with the separator.
                if (1 == mMode) {
                    ((TextView) helper.getView(R.id.tv_state)).append(" | " + TimeUtil.getTimeFormatText(item.modifyDt));
                }
            }
        }

        // Runs in every mode, after the mode-specific binding.
        helper.setVipAvatar(R.id.iv_avatar, item, serverTime);
        helper.setVipName(R.id.tv_name, item, serverTime);
    }

    /**
     * Role 2 opens business details, and any other role opens user details, both by the entry's
     * id.
     */
    private void checkItem(Attention item) {
        if (2 == item.role) {//查看商家资料
            BusinessDetailsActivity.start(mContext, item.id);
        } else {//查看用户资料
            UserDetailsActivity.start(mContext, item.id);
        }
    }

    @Override
    public void setEmptyView(View emptyView) {
        // A null empty view is ignored, so an empty view that is already set stays in place.
        if (emptyView != null) {
            super.setEmptyView(emptyView);
        }
    }

}
