/*
 * Shows one event's details, fetched by the id in the fragment arguments, and drives the host
 * activity's bottom bar for enrolling, cancelling, deleting and sharing. requestData stores the
 * server's answer in mEventDetails, and then setUi fills the banner, organizer, time, address and
 * participant views and sets up the bottom bar from the event status and whether the current user
 * created it. A successful enroll updates the local model and redraws. A successful cancel reloads
 * from the server. A result from EnrollActivity replaces only the participant list. The share
 * prompt follows each successful load when the "share" argument is true.
 */
package com.ixrania.hangout.module.event;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseFragment;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.bean_local.ShareInfo;
import com.ixrania.hangout.dialog.ComAlertDialog;
import com.ixrania.hangout.dialog.MenuDialog;
import com.ixrania.hangout.dialog.ReasonSelectDialog;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.image.BannerLoader;
import com.ixrania.hangout.image.GlideCircleTransformWithBorder;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.ui.act.ShareDialogActivity;
import com.ixrania.hangout.ui.act.TargetLocationMapActivity;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.widget.VipTextView;
import com.ixrania.hangout.widget.XOrderBottomGroup;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public class EventInfoFragment extends BaseFragment {

    /**
     * Request code passed to EnrollActivity; onActivityResult matches it to pick up the edited
     * participant list.
     */
    private static final int REQUEST_CODE_ENROLL = 10;
    /**
     * The bar lives in the host activity's layout, not in this fragment's own layout.
     */
    private XOrderBottomGroup     mVBottom;
    private EventService          mEventService;
    /**
     * Holds the latest details from the server and stays null until the first request succeeds;
     * the menu and onClick return early while it is null.
     */
    private EventDetails          mEventDetails;
    /**
     * Built on the first enroll tap and reused on later taps.
     */
    private ComAlertDialog        mComAlertDialog;

    /**
     * The id is read by requestData on every load, and the share flag is read by showShareDialog
     * after each successful load.
     */
    public static EventInfoFragment newInstance(String actId, boolean share) {
        final Bundle args = new Bundle();
        args.putString("id", actId);
        args.putBoolean("share", share);
        final EventInfoFragment fragment = new EventInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_event_info;
    }

    @Override
    protected void initView(View group) {
        // Looked up through getActivity() because the bottom bar belongs to the activity's view
        // tree.
        mVBottom = (XOrderBottomGroup) getActivity().findViewById(R.id.container_bottom);
        mVBottom.setOnBottomClickListener(new XOrderBottomGroup.OnBottomClickListener() {

            @Override
            public void onEnrollClick() {
                // Business accounts cannot enroll, so their tap is ignored.
                if (UserManager.getInstance().isBusiness()) {
                    return;
                }

                // Only actType 1 opens the confirm dialog; for any other type the tap does nothing
                // here.
                if (1 == mEventDetails.actType) {
                    if (mComAlertDialog == null) {
                        mComAlertDialog =
                                DialogUtil.getTwiceConfirmBuilder(getContext(), R.string.do_confirm_apply, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final HashMap<String, Object> map = new HashMap<>();
                                        map.put("actId", mEventDetails.actId);
                                        map.put("parterId", UserManager.getInstance().getId());
                                        // The stealth key is sent only when the box is ticked;
                                        // otherwise the body omits it entirely.
                                        if (mComAlertDialog.isChecked()) {
                                            map.put("stealth", 1);
                                        }
                                        XHttp.getInstance().request(mEventService.applyEvent(HttpHelper.getJsonBody(map)), getContext(), new HttpListener() {

                                            @Override
                                            public void onNextSuccess(Object o) {
                                                // Marks the local model as enrolled instead of
                                                // reloading, and setUi then redraws the bottom bar
                                                // from it.
                                                mEventDetails.enroll();
                                                setUi();
                                                DialogUtil.showKnowDialog(getContext(), R.string.apply_success, null);
                                            }
                                        });
                                    }
                                }).registerCheckBox(R.string.open_cloaking_enroll, new CompoundButton.OnCheckedChangeListener() {

                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Ticking the box needs VIP; if checkVip returns false the
                                        // box is unticked and the confirm dialog is dismissed, so
                                        // no apply request is sent.
                                        if (isChecked) {
                                            if (!UserManager.getInstance().checkVip(getContext(), R.string.hint_open_vip_cloaking_enroll)) {
                                                buttonView.setChecked(false);
                                                mComAlertDialog.dismiss();
                                            }
                                        }
                                    }
                                }).create();

                    }
                    mComAlertDialog.show();
                }
            }

            @Override
            public void recreate() {
                // The bottom bar asks for a rebuild by reloading the details from the server.
                requestData();
            }

            @Override
            public void goPay(JSONObject object) {
            }
        });
        // The address row opens the map in onClick.
        registerOnClickListener(R.id.container_address);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The service must exist before requestData, which builds its call from it.
        mEventService = XService.getInstance().getService(EventService.class);
        requestData();
    }

    private void showShareDialog() {
        // Runs after every successful load, reloads included, so with share set to true the prompt
        // can appear more than once.
        if (getArguments().getBoolean("share", false)) {
            DialogUtil.getTwiceConfirmDialog(getActivity(), R.string.hint_event_publish_share, R.string.share, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareEvent();
                }
            }).show();
        }
    }

    @Override
    protected void requestData() {
        super.requestData();
        String id = getArguments().getString("id");
        XHttp.getInstance().request(mEventService.eventDetails(id), getActivity(), new HttpListener<BasePage<EventDetails>>() {

            @Override
            public void onNextSuccess(BasePage<EventDetails> eventDetailsBasePage) {
                // Uses the first entry of the page's data list as the event.
                mEventDetails = eventDetailsBasePage.data.get(0);
                setUi();
                showShareDialog();
            }
        });
    }

    /**
     * Does nothing while no details are loaded; otherwise it redraws every view from
     * mEventDetails, so it can be called again after a local change such as enrolling.
     */
    private void setUi() {
        if (mEventDetails != null) {
            final Banner banner = findViewById(R.id.banner);
            banner.setImageLoader(new BannerLoader());
            banner.setOnBannerListener(new OnBannerListener() {

                @Override
                public void OnBannerClick(int position) {
                    // A banner tap opens the image preview at the same index in activityPics.
                    ImageUtil.bigImagePreview(getActivity(), position, mEventDetails.activityPics);
                }
            });
            banner.update(mEventDetails.activityPics);
            setText(R.id.tv_theme, mEventDetails.actTopic);
            // The model writes its own type label into the view.
            mEventDetails.setBusinessPayTypeView((TextView) findView(R.id.tv_type));

            final AvatarGroupView avatar = findViewById(R.id.iv_avatar);
            avatar.setUser(mEventDetails.createUser, mEventDetails.role, mEventDetails.avatarAddr, mEventDetails.vipLastDate, null);
            final VipTextView tvName = findViewById(R.id.tv_name);
            tvName.setText(mEventDetails.nickName, mEventDetails.role, mEventDetails.vipLastDate, null);
            setText(R.id.tv_license, getString(R.string.format_official_account, mEventDetails.license));
            setText(R.id.tv_dynamic, getString(R.string.format_dynamic, mEventDetails.trendsCount));
            setText(R.id.tv_event, getString(R.string.format_event, mEventDetails.activityCount));
            setText(R.id.tv_attention, getString(R.string.format_attention, mEventDetails.favoritesCount));

            // Start and end are both passed through cutYearSecondTime before formatting.
            setText(R.id.tv_time, getString(R.string.format_event_time, TimeUtil.cutYearSecondTime(mEventDetails.actDate), TimeUtil.cutYearSecondTime(mEventDetails.actEndDt)));
            setText(R.id.tv_address, mEventDetails.actAddress);
            setText(R.id.tv_limit, getString(Event.getObjLimit(mEventDetails.actObjtype)));
            setEnrollUsers();

            final boolean creator = mEventDetails.isCreator();
            // Status 1 and 2 give the creator operations and everyone else public actions. Any
            // other status registers operations for the creator and nothing for others.
            switch (mEventDetails.actStatus) {

                case 1:
                case 2:
                    if (creator) {
                        mVBottom.registerOperation(mEventDetails);
                    }
                    else {
                        mVBottom.registerPublic(mEventDetails);
                    }
                    break;
                default:
                    if (creator) {
                        mVBottom.registerOperation(mEventDetails);
                    }
                    break;
            }
            // For non-creators while the status is 1 or 2, the enroll button is disabled once
            // enrolled and its label switches to has_enroll; other statuses leave the button
            // untouched.
            if (!creator) {
                final boolean enroll = mEventDetails.isEnroll();
                if (1 == mEventDetails.actStatus || 2 == mEventDetails.actStatus) {
                    mVBottom.getVEnroll().setEnabled(!enroll);
                    ((TextView) mVBottom.getVEnroll().findViewById(R.id.tv_enroll)).setText(enroll ? R.string.has_enroll : R.string.enroll);
                }
            }
        }
    }

    /**
     * Clears the avatar row before adding views, so repeated calls, such as after an
     * EnrollActivity result, do not duplicate avatars.
     */
    private void setEnrollUsers() {
        final FlexboxLayout flb = registerOnClickListener(R.id.flb_users);
        flb.removeAllViews();
        final List<Event.ActivityParter> parters = mEventDetails.activityParters;
        registerOnClickListener(R.id.container_number);
        if (parters != null) {
            final int userSize = parters.size();
            for (int i = 0; i < userSize; i++) {
                final AvatarGroupView iv = new AvatarGroupView(getActivity(), 48);
                final Event.ActivityParter user = parters.get(i);
                // When the viewer is the creator, clearHide is called on every participant before
                // it is drawn.
                if (mEventDetails.isCreator()) {
                    user.clearHide();
                }
                // Participants with parterStatus 2 get a circular crop with a colored border; the
                // others use the default avatar style.
                if (2 == user.parterStatus) {
                    final RequestOptions transform = new RequestOptions().centerCrop().transform(new GlideCircleTransformWithBorder(2, 0xFF5E9FFB)).dontAnimate().placeholder(R.drawable.icon_avatar_hold);
                    iv.setUser(user, null, transform);
                }
                else {
                    iv.setUser(user, null);
                }
                flb.addView(iv);
            }
            // The count shows getConfirmCount(true) against actNumberofparters; with no
            // participant list it shows 0 against the same capacity.
            setText(R.id.tv_number, getString(R.string.format_enroll_count, mEventDetails.getConfirmCount(true), mEventDetails.actNumberofparters));
        }
        else {
            setText(R.id.tv_number, getString(R.string.format_enroll_count, 0, mEventDetails.actNumberofparters));
        }
    }

    /**
     * A creator gets cancel_event at status 1 or a red delete_event at status 3, 4 or 5.
     * Non-creators get a menu built with 4 and, at status 1 when enrolled, cancel_enroll inserted
     * at index 0. Every menu shown ends with share_event.
     */
    public void showMenuDialog(View v) {
        if (mEventDetails == null) {
            return;
        }
        // Stays null for a creator whose status is not 1, 3, 4 or 5; the fallback below still
        // creates a menu so that sharing is offered.
        MenuDialog md = null;
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (mEventDetails.isCreator()) {
            if (1 == mEventDetails.actStatus) {
                md = new MenuDialog(context);
                md.appendItem(new MenuDialog.MenuItem(R.string.cancel_event, R.string.cancel_event, 0));
            }
            if (4 == mEventDetails.actStatus || 3 == mEventDetails.actStatus || 4 == mEventDetails.actStatus || 5 == mEventDetails.actStatus) {
                md = new MenuDialog(context);
                final MenuDialog.MenuItem deleteItem = new MenuDialog.MenuItem(R.string.delete_event, R.string.delete_event, 0);
                deleteItem.txtRed = true;
                md.appendItem(deleteItem);
            }
        }
        else {
            md = new MenuDialog(context, 4);
            if (1 == mEventDetails.actStatus && mEventDetails.isEnroll()) {
                md.appendItem(new MenuDialog.MenuItem(R.string.cancel_enroll, R.string.cancel_enroll, 0), 0);
            }
        }
        if (md == null) {
            md = new MenuDialog(context);
        }
        if (md != null) {
            md.appendItem(new MenuDialog.MenuItem(R.string.share_event, R.string.share_event, 0));
            md.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {

                @Override
                public void OnConfirmClick(Integer data) {
                    // Each item carries its string resource id as its data, so the switch matches
                    // on those same ids.
                    switch (data) {
                        case R.string.share_event:
                            shareEvent();
                            break;
                        case R.string.delete_event:
                            DialogUtil.getTwiceConfirmDialog(context, R.string.confirm_delete_event, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    XHttp.getInstance().request(mEventService.deleteEvent(mEventDetails.actId), context, new HttpListener() {

                                        @Override
                                        public void onNextSuccess(Object o) {
                                            XToast.showShort(R.string.delete_success);
                                            // After deletion the event no longer exists, so the
                                            // host activity is closed.
                                            getActivity().finish();
                                        }
                                    });

                                }
                            }).show();
                            break;
                        case R.string.cancel_event:
                            // Type 0 cancels the whole event and type 1 withdraws the current
                            // user's enrollment; see requestCancel.
                            requestCancel(0);
                            break;
                        case R.string.cancel_enroll:
                            requestCancel(1);
                            break;
                        case R.string.report_event:
                            ReportTypeActivity.start(context, 4, mEventDetails.actId);
                            break;
                    }
                }
            });
            md.showLeftAs(v);
        }
    }

    /**
     * Uses the first activity picture as the share image and picks the business or normal share
     * link from isBusinessEvent. The short description is the event_time label, a colon, then
     * start and end times without seconds joined by "至".
     */
    private void shareEvent() {
        final ShareInfo shareInfo = new ShareInfo(2);
        shareInfo.imgUrl = mEventDetails.activityPics.get(0).picUrl;
        shareInfo.linkUrl = mEventDetails.isBusinessEvent() ? HtmlUrl.shareBusinessEvent(mEventDetails.actId) : HtmlUrl.shareEvent(mEventDetails.actId);
        shareInfo.title = mEventDetails.actTopic;
        shareInfo.shortDesc = getString(R.string.event_time) + ":" + TimeUtil.getTimeNoSecond(mEventDetails.actDate) + "至" + TimeUtil.getTimeNoSecond(mEventDetails.actEndDt);
        ShareDialogActivity.start(getContext(), shareInfo, 0);
    }

    /**
     * Type 1 withdraws the current user's enrollment using the chosen reason as
     * parterCancelreason. Any other type cancels the event with actCancelreason, using cancelYQ
     * when actType is 1 and cancelTX otherwise. Both bodies carry actId and modifyUser.
     */
    private void requestCancel(final int type) {
        final ReasonSelectDialog dialog = new ReasonSelectDialog(getActivity(), type);
        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {

            @Override
            public void OnConfirmClick(String data) {
                final Observable<BaseData<Object>> observable;
                final HashMap<String, Object> map = new HashMap<>();
                map.put("actId", mEventDetails.actId);
                map.put("modifyUser", UserManager.getInstance().getId());
                if (1 == type) {
                    map.put("parterCancelreason", data);
                    map.put("parterId", UserManager.getInstance().getId());
                    observable = mEventService.cancelEnroll(HttpHelper.getJsonBody(map));
                }
                else {
                    map.put("actCancelreason", data);
                    if (1 == mEventDetails.actType) {
                        observable = mEventService.cancelYQ(HttpHelper.getJsonBody(map));
                    }
                    else {
                        observable = mEventService.cancelTX(HttpHelper.getJsonBody(map));
                    }
                }
                XHttp.getInstance().request(observable, getActivity(), new HttpListener() {

                    @Override
                    public void onNextSuccess(Object o) {
                        XToast.showShort(R.string.cancel_success);
                        // Reloads instead of editing locally, so the status, menu and bottom bar
                        // reflect the server's state.
                        requestData();
                    }
                });
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicks are ignored until the details have loaded.
        if (mEventDetails != null) {
            switch (v.getId()) {

                case R.id.container_address:
                    TargetLocationMapActivity.start(getActivity(), mEventDetails.actLat, mEventDetails.actLng, mEventDetails.actTopic, mEventDetails.actAddress);
                    break;
                case R.id.container_number:
                    // Opens EnrollActivity for a result; the participant list it returns is
                    // applied in onActivityResult.
                    EnrollActivity.start(this, mEventDetails, REQUEST_CODE_ENROLL);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the participant list is copied from the returned details, and only the avatar row
        // and count are redrawn; the bottom bar keeps its earlier state.
        if (Activity.RESULT_OK == resultCode && REQUEST_CODE_ENROLL == requestCode) {
            final EventDetails eventDetails = (EventDetails) data.getSerializableExtra("data");
            mEventDetails.activityParters = eventDetails.activityParters;
            setEnrollUsers();
        }
    }
}
