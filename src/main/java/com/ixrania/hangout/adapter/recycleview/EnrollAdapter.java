/*
 * Lists an event's participants, using a review layout for mode 0 and a confirmation layout
 * otherwise. Each row shows sex, avatar and name, and confirmed participants get a bordered
 * circular avatar. In mode 1 a row's button confirms an applicant or cancels a confirmed one
 * through EventService. After success the local status is updated, the row rebound and the hosting
 * EnrollActivity asked to update its count. setEventDetails must be called before those buttons
 * are used, since each request reads the event's actId from it.
 */
package com.ixrania.hangout.adapter.recycleview;

import android.content.DialogInterface;
import android.view.View;

import com.bumptech.glide.request.RequestOptions;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.adapter.holder.VipViewHolder;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.XBaseQuickAdapter;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.dialog.CancelApplyDialog;
import com.ixrania.hangout.hinterface.OnTwiceConfirmListener;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.image.GlideCircleTransformWithBorder;
import com.ixrania.hangout.module.event.EnrollActivity;
import com.ixrania.hangout.util.LaunchWay;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.widget.XSexView;

import java.util.HashMap;

import rx.Observable;

public class EnrollAdapter extends XBaseQuickAdapter<Event.ActivityParter, VipViewHolder> {

    /**
     * Supplies actId to confirm and cancel requests, so it must be set before either request is
     * built.
     */
    private EventDetails mEventDetails;

    public EnrollAdapter(int mode) {
        // The layout is fixed per adapter by mode, and no initial data is passed.
        super(mode == 0 ? R.layout.item_enroll_check : R.layout.item_enroll_confirm, null);
        // convert tests this value, and only mode 1 gets the action buttons.
        mMode = mode;
    }

    public void setEventDetails(EventDetails eventDetails) {
        mEventDetails = eventDetails;
    }

    @Override
    protected void convert(final VipViewHolder helper, final Event.ActivityParter item) {
        AvatarGroupView iv = helper.getView(R.id.iv_avatar);
        XSexView xSexView = helper.getView(R.id.x_sex_view);
        xSexView.setData(item.birthday,item.gender);
        // Confirmed participants get a centre-cropped circular avatar with a border transform
        // built from 2 and the colour 0xff5e9ffb, plus a placeholder; everyone else gets the
        // view's default loading.
        if (Event.ActivityParter.STATE_CONFIRMED == item.parterStatus) {
            RequestOptions options = new RequestOptions().centerCrop().transform(
                    new GlideCircleTransformWithBorder(2, 0xff5e9ffb)).
                    dontAnimate().placeholder(R.drawable.icon_avatar_hold);
            iv.setUser(item, serverTime, options);
        } else {
            iv.setUser(item, serverTime);
        }
        if (1 == mMode) {
            // Status 1 offers confirm, which moves the participant to 2. Status 2 offers cancel,
            // which moves them back to 1. Any other status clears the text and listener, as a
            // recycled row may hold another participant's.
            if (Event.ActivityParter.STATE_APPLY == item.parterStatus) {
                helper.setText(R.id.tv_confirm, R.string.confirm);
                helper.getView(R.id.container_confirm).setOnClickListener(
                        new OnTwiceConfirmListener(R.string.do_confirm_apply_people) {
                            @Override
                            public void onTwiceConfirm(View v, DialogInterface dialog, int which) {
                                // The confirm request carries the event's actId, the current
                                // user's id as modifyUser and the participant's parterId.
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("actId", mEventDetails.actId);
                                map.put("modifyUser", UserManager.getInstance().getId());
                                map.put("parterId", item.parterId);
                                XHttp.getInstance().request(XService.getInstance().getService(EventService.class)
                                                .confirmEnroll(HttpHelper.getJsonBody(map)),
                                        mContext, new HttpListener() {
                                            @Override
                                            public void onNextSuccess(Object o) {
                                                // The status changes locally only after success, and
                                                // rebinding then shows the cancel button and the
                                                // bordered avatar. mContext is cast to
                                                // EnrollActivity for the count refresh, so the
                                                // adapter must be hosted by that activity.
                                                item.parterStatus = Event.ActivityParter.STATE_CONFIRMED;
                                                XToast.showShort(R.string.confirm_success);
                                                notifyItemChanged(helper.getAdapterPosition());
                                                ((EnrollActivity) mContext).updateCount();
                                            }
                                        });
                            }
                        });
            } else if (Event.ActivityParter.STATE_CONFIRMED == item.parterStatus) {
                helper.setText(R.id.tv_confirm, R.string.cancel);
                helper.getView(R.id.container_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling opens a reason dialog instead of a plain confirmation; the
                        // value it returns is sent as parterCancelreason, alongside the same ids
                        // used for confirming.
                        final CancelApplyDialog dialog = new CancelApplyDialog(mContext);
                        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener() {
                            @Override
                            public void OnConfirmClick(Object data) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("actId", mEventDetails.actId);
                                map.put("modifyUser", UserManager.getInstance().getId());
                                map.put("parterCancelreason", data);
                                map.put("parterId", item.parterId);
                                Observable<BaseData<Object>> observable = XService.getInstance()
                                        .getService(EventService.class).cancelEnroll(HttpHelper.getJsonBody(map));
                                XHttp.getInstance().request(observable, mContext, new HttpListener() {
                                    @Override
                                    public void onNextSuccess(Object o) {
                                        // Success moves the participant back to applied, so the
                                        // rebound row offers confirm again and drops the border.
                                        item.parterStatus = Event.ActivityParter.STATE_APPLY;
                                        XToast.showShort(R.string.cancel_success);
                                        notifyItemChanged(helper.getAdapterPosition());
                                        ((EnrollActivity) mContext).updateCount();
                                    }
                                });
                            }
                        });
                        dialog.show();
                    }
                });
            } else {
                // Any other status gets no button text and no click handler.
                helper.setText(R.id.tv_confirm, null);
                helper.getView(R.id.container_confirm).setOnClickListener(null);
            }
            //聊天
            helper.getView(R.id.container_chat).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The chat opens with the participant's imAccid.
                    LaunchWay.startChatActivity(mContext, item.imAccid);
                }
            });
        }
        // The name is bound in every mode, after the mode-specific controls.
        helper.setVipName(R.id.tv_name, item, serverTime);
    }
}
