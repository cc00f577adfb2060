/*
 * Shows one event's details, loaded either by event id or by order id, and handles the actions a
 * viewer can take on it. initData picks which request to make. Each response lands in
 * mEventDetails, and on the order path also in mOrderDetails. setEventUi then redraws the screen
 * from that model, branching on actType into a group flow (participants) or a peer flow (acceptors
 * and price). Flags such as cancelApply are set during that redraw and read later by the top-right
 * menu. The cancel requests end by recreating the activity, which reloads everything from the same
 * intent, while enrolling updates the model locally and redraws.
 */
package com.ixrania.hangout.module.event;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.flexbox.FlexboxLayout;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.bean_local.ShareInfo;
import com.ixrania.hangout.bean_s.OrderDetails;
import com.ixrania.hangout.dialog.CancelApplyDialog;
import com.ixrania.hangout.dialog.ComAlertDialog;
import com.ixrania.hangout.dialog.MenuDialog;
import com.ixrania.hangout.dialog.ReasonSelectDialog;
import com.ixrania.hangout.hinterface.OnTwiceConfirmListener;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.HttpPageListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.image.BlackShadeImageLoader;
import com.ixrania.hangout.image.GlideCircleTransformWithBorder;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.module.report.ReportTypeActivity;
import com.ixrania.hangout.ui.act.OrderActivity;
import com.ixrania.hangout.ui.act.ShareDialogActivity;
import com.ixrania.hangout.ui.act.TargetLocationMapActivity;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.DialogUtil;
import com.ixrania.hangout.util.LaunchWay;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.view.OrderStateLineView;
import com.ixrania.hangout.widget.AvatarGroupView;
import com.ixrania.hangout.widget.PeerTypeTagView;
import com.ixrania.hangout.widget.VipTextView;
import com.ixrania.hangout.widget.XLabelView;
import com.ixrania.hangout.widget.XOrderBottomGroup;
import com.ixrania.hangout.widget.XTagShowView;
import com.ixrania.hangout.wxapi.WXUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;

public class EventDetailsActivity extends BaseHeadActivity {
    /**
     * Result code handed back to the caller after a successful delete; the result intent also
     * carries the POSITION extra copied in initData.
     */
    public static final int RESULT_DELETE = 10;
    /**
     * Display modes. startOrder passes MODE_ORDER in the mode extra, and MODE_ORDER is checked
     * when order details arrive and when choosing the peer bottom bar.
     */
    public static final int MODE_PUBLIC = 0;
    public static final int MODE_PUBLISH = 1;
    public static final int MODE_ORDER = 2;
    /**
     * Result intent built once; initData copies the caller's POSITION extra (default 0) into it so
     * a delete result echoes that value back.
     */
    private Intent mResult = new Intent();
    /**
     * Event shown on screen. It stays null until the first response arrives, which is why the
     * menu, the address click and setEventUi all check it first.
     */
    private EventDetails mEventDetails;
    private XOrderBottomGroup mVBottom;
    /**
     * Set only by the order request. dealPeerOperation reads it in MODE_ORDER, so it must be
     * assigned before setEventUi runs.
     */
    private OrderDetails mOrderDetails;

    /**
     * Set in togetherUi when the current user is among the participants of an event in status 1;
     * the menu then offers cancel_enroll.
     */
    private boolean cancelApply = false;
    private TextView mTvCancel;
    private boolean cancelEvent = false;
    private boolean deleteEvent = false;
    private EventService mEventService;
    /**
     * Apply-confirmation dialog, built on the first enroll tap and shown again on later taps.
     */
    private ComAlertDialog mComAlertDialog;

    /**
     * Opens the event by id without the share prompt.
     */
    public static void start(Context context, String id) {
        start(context, id, false);
    }

    /**
     * A true share flag makes requestData offer a share dialog once the details have loaded.
     */
    public static void start(Context context, String id, boolean share) {
        context.startActivity(new Intent(context, EventDetailsActivity.class).putExtra("id", id)
                .putExtra("share", share));
    }

    /**
     * Opens by order id instead of event id, so initData requests order details, and passes
     * MODE_ORDER in the mode extra.
     */
    public static void startOrder(Context context, String order) {
        context.startActivity(new Intent(context, EventDetailsActivity.class)
                .putExtra("order", order)
                .putExtra("mode", MODE_ORDER));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_event_details;
    }

    @Override
    protected void initView() {
        super.initView();
        initMode(MODE_PUBLIC);
        mVBottom = findViewById(R.id.container_bottom);
        // Bottom bar callbacks. Which buttons the bar shows is decided later by the register calls
        // in dealTogetherOperation and dealPeerOperation.
        mVBottom.setOnBottomClickListener(new XOrderBottomGroup.OnBottomClickListener() {
            @Override
            public void onEnrollClick() {
                // Business accounts get no action from the enroll button. For other users, actType
                // 1 goes through an apply confirmation, actPaytype 1 opens the order screen, and
                // any other case sends a take-order request directly.
                if (!UserManager.getInstance().isBusiness()) {
                    if (1 == mEventDetails.actType) {
                        // Built lazily once; the same dialog, with its listeners, is reused on
                        // every later tap.
                        if (mComAlertDialog == null) {
                            mComAlertDialog = DialogUtil.getTwiceConfirmBuilder(EventDetailsActivity.this, R.string.do_confirm_apply, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Request body holds the event id and the current user as
                                    // participant, plus stealth=1 only when the cloaking checkbox
                                    // is ticked.
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("actId", mEventDetails.actId);
                                    map.put("parterId", UserManager.getInstance().getId());
                                    if (mComAlertDialog.isChecked())
                                        map.put("stealth", 1);
                                    XHttp.getInstance().request(
                                            mEventService.applyEvent(HttpHelper.getJsonBody(map)),
                                            EventDetailsActivity.this,
                                            new HttpListener() {
                                                @Override
                                                public void onNextSuccess(Object o) {
                                                    // Redraws from the locally updated model instead of
                                                    // refetching, then shows the success dialog.
                                                    mEventDetails.enroll();
                                                    setEventUi();
                                                    DialogUtil.showKnowDialog(EventDetailsActivity.this, R.string.apply_success, null);
                                                }
                                            });
                                }
                            }).registerCheckBox(R.string.open_cloaking_enroll, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Cloaked enrollment needs VIP. If checkVip rejects the user,
                                    // the box is unticked and the confirmation dialog is closed.
                                    if (isChecked && !UserManager.getInstance().checkVip(EventDetailsActivity.this, R.string.hint_open_vip_cloaking_enroll)) {
                                        buttonView.setChecked(false);
                                        mComAlertDialog.dismiss();
                                    }
                                }
                            })
                                    .create();
                        }
                        mComAlertDialog.show();
                    } else if (1 == mEventDetails.actPaytype) {
                        OrderActivity.start(EventDetailsActivity.this, mEventDetails);
                    } else {
                        // Take-order body names the current user as acceptor; success only shows a
                        // toast, and the screen is not reloaded.
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("actId", mEventDetails.actId);
                        map.put("acceptorId", UserManager.getInstance().getId());
                        XHttp.getInstance().request(
                                mEventService.takeOrder(HttpHelper.getJsonBody(map)),
                                EventDetailsActivity.this,
                                new HttpListener() {
                                    @Override
                                    public void onNextSuccess(Object o) {
                                        XToast.showShort(R.string.commit_success);
                                    }
                                });
                    }
                }
            }

            @Override
            public void recreate() {
                // Lets the bar force a full reload through activity recreation.
                EventDetailsActivity.this.recreate();
            }

            @Override
            public void goPay(JSONObject object) {
                // Payment parameters from the bar go straight to the WeChat pay helper.
                WXUtil.sendWXPay(EventDetailsActivity.this, object);
            }
        });

        final SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.srl);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once because recreate rebuilds the activity and reruns
                // initData from the same intent, which is how the page reloads.
                swipeRefreshLayout.setRefreshing(false);
                recreate();
            }
        });

        RelativeLayout rl = findViewById(R.id.container_banner);
        // Banner height is three quarters of the screen width, so a 1080 px wide screen gives an
        // 810 px banner, a 4:3 box.
        rl.getLayoutParams().height = (int) (DensityUtil.getScreenWidth(this) * 0.75);

        // The address row routes to onClick, which opens the map.
        registerOnClickListener(R.id.container_address);

        mXTitleView.setHeadRightImg(R.drawable.icon_more_black_v);
        mXTitleView.addRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog(v);
            }
        });
    }

    private void showMenuDialog(View v) {
        // The menu needs the loaded event to decide what to offer.
        if (mEventDetails == null) return;
        MenuDialog menuDialog = null;
        // Creators get cancel in status 1 and a red delete item in statuses 3, 4 or 5. Each branch
        // makes a fresh dialog, so the two items never appear together.
        if (mEventDetails.isCreator()) {
            if (1 == mEventDetails.actStatus) {
                menuDialog = new MenuDialog(this);
                menuDialog.appendItem(new MenuDialog.MenuItem(Integer.valueOf(R.string.cancel_event), R.string.cancel_event, 0));
            }
            if (4 == mEventDetails.actStatus ||
                    3 == mEventDetails.actStatus ||
                    4 == mEventDetails.actStatus ||
                    5 == mEventDetails.actStatus) {
                menuDialog = new MenuDialog(this);
                MenuDialog.MenuItem deleteItem = new MenuDialog.MenuItem(R.string.delete_event, R.string.delete_event, 0);
                deleteItem.txtRed = true;
                menuDialog.appendItem(deleteItem);
            }
        } else {
            // Non-creators get a dialog built with 4. cancel_enroll is inserted at position 0 only
            // when togetherUi found the user enrolled in an open event.
            menuDialog = new MenuDialog(this, 4);
            if (cancelApply) {
                menuDialog.appendItem(new MenuDialog.MenuItem(Integer.valueOf(R.string.cancel_enroll), R.string.cancel_enroll, 0), 0);
            }
        }
        // A creator whose event is in any status other than 1, 3, 4 or 5 gets no menu at all, not
        // even share.
        if (menuDialog == null) return;
        menuDialog.appendItem(new MenuDialog.MenuItem(Integer.valueOf(R.string.share_event), R.string.share_event, 0));
        // Each item carries its string resource id as data, so the switch dispatches on those ids.
        menuDialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<Integer>() {
            @Override
            public void OnConfirmClick(Integer data) {
                switch (data) {
                    case R.string.cancel_enroll:
                        // Type 1 withdraws the current user's own enrollment; type 0 cancels the
                        // whole event (see requestCancel).
                        requestCancel(1);
                        break;
                    case R.string.cancel_event:
                        requestCancel(0);
                        break;
                    case R.string.delete_event:
                        DialogUtil.getTwiceConfirmDialog(EventDetailsActivity.this, R.string.confirm_delete_event, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                XHttp.getInstance().request(mEventService.deleteEvent(mEventDetails.actId),
                                        EventDetailsActivity.this, new HttpListener() {
                                            @Override
                                            public void onNextSuccess(Object o) {
                                                // Hands back RESULT_DELETE with the stored POSITION
                                                // before the screen closes.
                                                setResult(RESULT_DELETE, mResult);
                                                XToast.showShort(R.string.delete_success);
                                                EventDetailsActivity.this.finish();
                                            }
                                        });
                            }
                        }).show();
                        break;
                    case R.string.report_event:
                        // Report type 4 is passed together with the event id.
                        ReportTypeActivity.start(EventDetailsActivity.this, 4, mEventDetails.actId);
                        break;
                    case R.string.share_event:
                        shareEvent();
                        break;
                }
            }
        });
        menuDialog.showLeftAs(v);
    }


    @Override
    protected void initData() {
        // The service must exist before either request below runs.
        mEventService = XService.getInstance().getService(EventService.class);

        String id = getIntent().getStringExtra("id");
        String order = getIntent().getStringExtra("order");
        mResult.putExtra("POSITION", getIntent().getIntExtra("POSITION", 0));
        // An event id takes precedence over an order id. With neither extra, no request is made
        // and the screen stays unfilled.
        if (!TextUtils.isEmpty(id)) {
            requestData();
        } else if (!TextUtils.isEmpty(order)) {
            requestOrderDetails(order);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_cancel:
                // The view's tag must hold an Integer cancel type (1 or 0, as requestCancel
                // expects), or the unboxing cast throws.
                int type = (int) v.getTag();
                requestCancel(type);
                break;
            case R.id.container_address:
                // The address row is tappable before the details have arrived.
                if (mEventDetails == null) break;
                TargetLocationMapActivity.start(this, mEventDetails.actLat, mEventDetails.actLng,
                        mEventDetails.actTopic, mEventDetails.actAddress);
                break;
        }
    }


    private void requestCancel(final int type) {
        // The reason dialog is given the type, and the string it confirms becomes the cancel
        // reason.
        final ReasonSelectDialog dialog = new ReasonSelectDialog(this, type);
        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener<String>() {
            @Override
            public void OnConfirmClick(String data) {
                Observable<BaseData<Object>> observable;
                HashMap<String, Object> map = new HashMap<>();
                // Every cancel carries the event id and the current user as modifier.
                map.put("actId", mEventDetails.actId);
                map.put("modifyUser", UserManager.getInstance().getId());

                // Type 1 withdraws the current user's enrollment. Any other type cancels the
                // event, through cancelYQ for actType 1 and cancelTX for all other types.
                if (1 == type) {
                    map.put("parterCancelreason", data);
                    map.put("parterId", UserManager.getInstance().getId());
                    observable = mEventService.cancelEnroll(HttpHelper.getJsonBody(map));
                } else {
                    map.put("actCancelreason", data);
                    if (1 == mEventDetails.actType) {
                        observable = mEventService.cancelYQ(HttpHelper.getJsonBody(map));
                    } else {
                        observable = mEventService.cancelTX(HttpHelper.getJsonBody(map));
                    }
                }
                XHttp.getInstance().request(observable, EventDetailsActivity.this, new HttpListener() {
                    @Override
                    public void onNextSuccess(Object o) {
                        XToast.showShort(R.string.cancel_success);
                        // Recreate reloads the event so the bottom bar and menu reflect the new
                        // status.
                        EventDetailsActivity.this.recreate();
                    }
                });
            }
        });
        dialog.show();
    }

    private void requestOrderDetails(String order) {
        XHttp.getInstance().request(mEventService.orderDetails(order),
                this, new HttpListener<OrderDetails>() {
                    @Override
                    public void onNextSuccess(OrderDetails orderDetails) {
                        // mOrderDetails is set before setEventUi because dealPeerOperation reads
                        // it in MODE_ORDER.
                        EventDetailsActivity.this.mOrderDetails = orderDetails;
                        mEventDetails = mOrderDetails.activity;
                        setEventUi();
                        // The order state line only appears in order mode.
                        if (MODE_ORDER == mMode) {
                            setOrderState();
                        }
                    }
                });
    }

    private void setOrderState() {
        View view = findViewById(R.id.container_state);
        view.setVisibility(View.VISIBLE);
        OrderStateLineView orderStateLineView = view.findViewById(R.id.order_state_view);
        orderStateLineView.setData(mOrderDetails);
    }

    @Override
    public void requestData() {
        super.requestData();
        String id = getIntent().getStringExtra("id");
        // Details arrive as a page, and only its first item is used, so the data list must hold at
        // least one entry.
        XHttp.getInstance().request(mEventService.eventDetails(id),
                this, new HttpPageListener<EventDetails>() {
                    @Override
                    public void onFirstPage(BasePage<EventDetails> t) {
                        mEventDetails = t.data.get(0);
                        setEventUi();
                        // The share prompt is offered only on this id path, and only after the
                        // details exist, because shareEvent reads them.
                        showShareDialog();
                    }

                    // Later pages are ignored.
                    @Override
                    public void onNextPage(BasePage<EventDetails> t) {

                    }
                });
    }

    private void showShareDialog() {
        // Driven by the share extra passed to start.
        boolean share = getIntent().getBooleanExtra("share", false);
        if (share) {
            DialogUtil.getTwiceConfirmDialog(this, R.string.hint_event_publish_share, R.string.share, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    shareEvent();
                }
            }).show();
        }
    }

    private void shareEvent() {
        // ShareInfo of type 2. Its image is the first event picture, so activityPics must be
        // non-empty.
        ShareInfo shareInfo = new ShareInfo(2);
        shareInfo.imgUrl = mEventDetails.activityPics.get(0).picUrl;
        // Business events and ordinary events use different share links built from the same id.
        shareInfo.linkUrl = mEventDetails.isBusinessEvent() ? HtmlUrl.shareBusinessEvent(mEventDetails.actId) : HtmlUrl.shareEvent(mEventDetails.actId);
        shareInfo.title = mEventDetails.actTopic;
        // Short text is the localized event-time label, a colon, then the date without seconds.
        shareInfo.shortDesc = getString(R.string.event_time) + ":" + TimeUtil.getTimeNoSecond(mEventDetails.actDate);
        ShareDialogActivity.start(this, shareInfo, 0);
    }


    private void setEventUi() {
        // Runs after each load and again after a local enrollment, so views it appends to need
        // clearing first.
        if (mEventDetails == null) return;
        AvatarGroupView avatar = findViewById(R.id.iv_avatar);
        avatar.setUser(mEventDetails.createUser, mEventDetails.role, mEventDetails.avatarAddr, mEventDetails.vipLastDate, null);
        VipTextView tvName = findViewById(R.id.tv_name);
        tvName.setText(mEventDetails.nickName, mEventDetails.role, mEventDetails.vipLastDate, null);
        // Personal accounts show a signature and a label row. Other roles show the business and
        // verification badges, with the license formatted as the signature.
        if (User.isUser(mEventDetails.role)) {
            XLabelView xLabelView = findViewById(R.id.x_label_view);
            xLabelView.setVisibility(View.VISIBLE);
            setText(R.id.tv_signature, mEventDetails.getSignature());
            xLabelView.setData(mEventDetails.birthday, mEventDetails.gender, mEventDetails.maritalStatus, mEventDetails.career);
        } else {
            findViewById(R.id.iv_business).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_auth).setVisibility(View.VISIBLE);
            setText(R.id.tv_signature, getString(R.string.format_official_account, mEventDetails.license));
        }
        // actType 1 is the group flow: cancelled participants are dropped first, so the bottom
        // bar, avatars and count all see the filtered list. Other types use the peer flow.
        if (mEventDetails.actType == 1) {
            localRemoveHasCancel();
            dealTogetherOperation();
            togetherUi();
        } else {
            dealPeerOperation();
            peerUi();
        }
        // Publish time is shown after a hardcoded Chinese prefix rather than a string resource.
        setText(R.id.tv_publish_time, "发布于" + TimeUtil.getTimeFormatText(mEventDetails.createDt));

        Banner banner = findViewById(R.id.banner);
        banner.setIndicatorGravity(BannerConfig.RIGHT);
        banner.setImageLoader(new BlackShadeImageLoader());
        // Tapping a slide opens the full-size preview at the same index of activityPics.
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                ImageUtil.bigImagePreview(EventDetailsActivity.this, position, mEventDetails.activityPics);
            }
        });
        banner.update(mEventDetails.activityPics);

        setText(R.id.tv_event_theme, mEventDetails.actTopic);
        setText(R.id.tv_event_time, TimeUtil.getTimeNoSecond(mEventDetails.actDate));
        setText(R.id.tv_address, mEventDetails.actAddress);
        setText(R.id.tv_description, mEventDetails.actDesc);
        XTagShowView xTagContent = findViewById(R.id.x_tag_content);
        // Tags are cleared before being set so a redraw does not duplicate them.
        xTagContent.removeAllViews();
        xTagContent.setTags(mEventDetails.activityTags);
        setText(R.id.tv_obj_limit, getString(Event.getObjLimit(mEventDetails.actObjtype)));
        setText(R.id.tv_event_time_ext, TimeUtil.getTimeNoSecond(mEventDetails.actDate));
        // tv_state shows the distance to the event's coordinates as computed by MapUtil.
        setText(R.id.tv_state, MapUtil.getDistance(mEventDetails.actLat, mEventDetails.actLng));
    }

    // Drops participants whose status is 3 (cancelled)
    private void localRemoveHasCancel() {
        // Removal happens in place through the iterator, so mEventDetails itself loses those
        // entries; statuses 1, 3, 2 leave 1, 2. A null list is left alone.
        if (mEventDetails.activityParters != null) {
            Iterator<Event.ActivityParter> iterator = mEventDetails.activityParters.iterator();
            while (iterator.hasNext()) {
                if (3 == iterator.next().parterStatus) {
                    iterator.remove();
                }
            }
        }
    }

    private void dealTogetherOperation() {
        boolean creator = mEventDetails.isCreator();
        // In status 1 the creator gets the operation bar and others get the public bar. In any
        // other status only the creator gets a bar, and nothing is registered for non-creators.
        switch (mEventDetails.actStatus) {
            case 1:
                if (creator) mVBottom.registerOperation(mEventDetails);
                else mVBottom.registerPublic(mEventDetails);
                break;
            default:
                if (creator) {
                    mVBottom.registerOperation(mEventDetails);
                }
                break;
        }
    }

    private void dealPeerOperation() {
        // Order mode always uses the order's own operation bar, which relies on mOrderDetails
        // having been set by the order request.
        if (MODE_ORDER == mMode) {
            mVBottom.registerOperation(mOrderDetails);
        } else if (!mEventDetails.isCreator()) {
            if (mEventDetails.actStatus == 1) {
                mVBottom.registerPublic(mEventDetails);
            }
        } else {
            if (mEventDetails.actStatus == 1) {
                // For the creator of an open event this sets cancelEvent, and no bottom bar is
                // registered here.
                cancelEvent = true;
            }
        }
    }


    private void peerUi() {
        findViewById(R.id.container_peer).setVisibility(View.VISIBLE);
        // The unit price is inserted into an HTML template and rendered with Html.fromHtml.
        setText(R.id.tv_price, Html.fromHtml(getString(R.string.html_peer_price,
                String.valueOf(mEventDetails.actUnitprice))));
        PeerTypeTagView peerTypeTagView = findViewById(R.id.peer_type_tag);
        peerTypeTagView.setType(mEventDetails.actPaytype);

        // Only pay type 2 has an acceptor list. Any other pay type hides the applicant section and
        // stops here.
        if (2 != mEventDetails.actPaytype) {
            findViewById(R.id.container_apply).setVisibility(View.GONE);
            return;
        }
        setText(R.id.tv_apply_type, getString(R.string.take_order_person));
        List<Event.ActivityAcceptor> activityAcceptors = mEventDetails.activityAcceptors;
        // The creator sees one row per acceptor with chat and select actions; everyone else sees
        // avatars and a count.
        if (mEventDetails.isCreator()) {
            if (activityAcceptors != null && activityAcceptors.size() > 0) {
                LinearLayout llApplicant = findViewById(R.id.ll_applicant);
                llApplicant.setVisibility(View.VISIBLE);
                for (int i = 0; i < activityAcceptors.size(); i++) {
                    final Event.ActivityAcceptor acceptor = activityAcceptors.get(i);
                    // Inflated with no parent, then appended to llApplicant at the end of the loop
                    // body.
                    View inflate = LayoutInflater.from(this).inflate(R.layout.item_apply_person, null);
                    ImageView avatar = inflate.findViewById(R.id.iv_avatar);
                    // The avatar is tagged with the acceptor's id under R.id.user_id.
                    avatar.setTag(R.id.user_id, acceptor.acceptorId);
                    ImageUtil.setCircleAvatarImage(this, acceptor.avatarAddr, avatar);
                    ((TextView) inflate.findViewById(R.id.tv_name)).setText(acceptor.nickName);
                    final View view2 = inflate.findViewById(R.id.container_confirm);
                    inflate.findViewById(R.id.container_chat).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LaunchWay.startChatActivity(EventDetailsActivity.this, acceptor.imAccid);
                        }
                    });
                    // Status 2 means already confirmed, so the button is disabled and relabelled.
                    // Otherwise tapping it opens the order screen for this acceptor.
                    if (2 == acceptor.acceptorStatus) {
                        view2.setEnabled(false);
                        ((TextView) view2.findViewById(R.id.tv_confirm)).setText(R.string.has_confirm);
                    } else {
                        ((TextView) view2.findViewById(R.id.tv_confirm)).setText(R.string.select_ta);
                        view2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OrderActivity.start(EventDetailsActivity.this, mEventDetails, acceptor.acceptorId);
                            }
                        });
                    }
                    llApplicant.addView(inflate);
                }
            }
        } else {
            // Running count of confirmed acceptors, returned by each setEnrollAvatar call.
            int confirmCount = 0;
            FlexboxLayout flb = findViewById(R.id.flb_users);
            int size = activityAcceptors == null ? 0 : activityAcceptors.size();
            for (int i = 0; i < size; i++) {
                Event.ActivityAcceptor acceptor = activityAcceptors.get(i);
                AvatarGroupView avatar = new AvatarGroupView(this, 36);
                if (UserManager.getInstance().getId() == acceptor.acceptorId
                        && 1 == mEventDetails.actStatus) {
                }

                // Confirmed acceptors get a bordered avatar and raise the count.
                confirmCount = setEnrollAvatar(confirmCount, avatar, acceptor, acceptor.acceptorStatus);
                flb.addView(avatar);
            }
            // Shown against a fixed denominator of 1, so one confirmed acceptor reads 1/1.
            setText(R.id.tv_apply_count, confirmCount + "/1");
        }
    }

    /**
     * Draws one avatar and returns the updated confirmed count. Status 2 adds one and uses a
     * bordered circle; anything else draws a plain avatar. Called for statuses 2, 1, 2 starting
     * from 0, it returns 1, 1, 2.
     */
    private int setEnrollAvatar(int confirmCount, AvatarGroupView iv, User user, int acceptorStatus) {
        if (2 == acceptorStatus) {
            confirmCount++;
            // Border width 2 in colour 0xFF5E9FFB, with the default avatar as placeholder and no
            // fade animation.
            GlideCircleTransformWithBorder border = new GlideCircleTransformWithBorder(2, 0xFF5E9FFB);
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .transform(border)
                    .dontAnimate()
                    .placeholder(R.drawable.icon_avatar_hold);

            iv.setUser(user, null, requestOptions);
        } else {
            iv.setUser(user, null);
        }
        return confirmCount;
    }


    private void togetherUi() {
        findViewById(R.id.tv_pay_type).setVisibility(View.VISIBLE);
        // The pay type label comes from Event.getEventPayType.
        setText(R.id.tv_pay_type, getString(Event.getEventPayType(mEventDetails.actPaytype)));

        // Single-element array holds the confirmed count across both branches.
        final int[] confirmCount = {0};
        if (!mEventDetails.isCreator()) {
            FlexboxLayout flb = findViewById(R.id.flb_users);
            // Cleared because setEventUi runs again after enrolling.
            flb.removeAllViews();
            int size = mEventDetails.activityParters == null ? 0 : mEventDetails.activityParters.size();
            for (int i = 0; i < size; i++) {
                Event.ActivityParter parter = mEventDetails.activityParters.get(i);
                // If the current user is a participant of an open event, the enroll button is
                // disabled, greyed and labelled has_enroll, and cancelApply turns on the menu's
                // cancel_enroll item.
                if (UserManager.getInstance().getId() == parter.parterId && 1 == mEventDetails.actStatus) {
                    cancelApply = true;
                    mVBottom.getVEnroll().setEnabled(false);
                    mVBottom.getVEnroll().setBackgroundResource(R.drawable.bg_gray_shape_circle);
                    ((TextView) mVBottom.getVEnroll().findViewById(R.id.tv_enroll)).setText(R.string.has_enroll);
                }
                AvatarGroupView avatar = new AvatarGroupView(this, 36);
                flb.addView(avatar);
                confirmCount[0] = setEnrollAvatar(confirmCount[0], avatar, parter, parter.parterStatus);
            }
        } else {
            // Creator branch: one row per participant left after the cancelled ones were removed.
            if (mEventDetails.activityParters != null && mEventDetails.activityParters.size() > 0) {
                LinearLayout llApplicant = findViewById(R.id.ll_applicant);
                llApplicant.setVisibility(View.VISIBLE);
                for (int i = 0; i < mEventDetails.activityParters.size(); i++) {
                    final Event.ActivityParter parter = mEventDetails.activityParters.get(i);
                    View inflate = LayoutInflater.from(this).inflate(R.layout.item_apply_person, null);
                    // clearHide is called on each participant before its avatar and name are drawn
                    // for the creator.
                    parter.clearHide();
                    ((AvatarGroupView) inflate.findViewById(R.id.iv_avatar)).setUser(parter, null);
                    ((VipTextView) inflate.findViewById(R.id.tv_name)).setUserName(parter, null);
                    inflate.findViewById(R.id.container_chat).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LaunchWay.startChatActivity(EventDetailsActivity.this, parter.imAccid);
                        }
                    });
                    final View view1 = inflate.findViewById(R.id.container_confirm);
                    // Confirmed participants count toward the total whatever the event status.
                    if (2 == parter.parterStatus) {
                        confirmCount[0]++;
                    }
                    // Only an open event (status 1) offers actions. Confirmed rows get a cancel
                    // button, and the rest get a confirm button behind a second confirmation. In
                    // any other status the button is hidden.
                    if (1 == mEventDetails.actStatus) {
                        if (2 == parter.parterStatus) {
                            setApplyConfirm(parter, view1);
                        } else {
                            view1.setOnClickListener(new OnTwiceConfirmListener(R.string.do_confirm_apply_people) {
                                @Override
                                public void onTwiceConfirm(final View view, DialogInterface dialog, int which) {
                                    HashMap<String, Object> map = new HashMap<>();
                                    map.put("actId", mEventDetails.actId);
                                    map.put("modifyUser", UserManager.getInstance().getId());
                                    map.put("parterId", parter.parterId);
                                    // confirmEnroll names the current user as modifier and this
                                    // participant as parterId.
                                    XHttp.getInstance().request(
                                            mEventService.confirmEnroll(HttpHelper.getJsonBody(map)),
                                            EventDetailsActivity.this,
                                            new HttpListener() {
                                                @Override
                                                public void onNextSuccess(Object o) {
                                                    // On success the tapped button switches to the
                                                    // cancel state in place, without a reload.
                                                    setApplyConfirm(parter, view);
                                                    XToast.showShort(R.string.confirm_success);
                                                }
                                            });
                                }
                            });
                        }
                    } else {
                        view1.setVisibility(View.GONE);
                    }
                    llApplicant.addView(inflate);
                }
            }
            // For the creator of an open event this sets cancelEvent.
            if (1 == mEventDetails.actStatus) {
                cancelEvent = true;
            }
        }
        // Confirmed count over the required number, so two confirmed with actNumberofparters 5
        // reads 2/5.
        setText(R.id.tv_apply_count, confirmCount[0] + "/" + mEventDetails.actNumberofparters);
    }

    /**
     * Turns a row's confirm button into a red cancel button whose click starts removing that
     * participant.
     */
    private void setApplyConfirm(final Event.ActivityParter parter, View view) {
        ((ImageView) view.findViewById(R.id.iv_confirm)).setImageResource(R.drawable.icon_cha_white);
        view.setBackgroundResource(R.drawable.gradient_big_red);
        ((TextView) view.findViewById(R.id.tv_confirm)).setText(R.string.cancel);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelApplyDialog(parter);
            }
        });
    }

    private void showCancelApplyDialog(final Event.ActivityParter parter) {
        // The data the dialog confirms is sent as the cancel reason.
        CancelApplyDialog dialog = new CancelApplyDialog(this);
        dialog.setOnConfirmClickListener(new BaseDialog.OnConfirmClickListener() {
            @Override
            public void OnConfirmClick(Object data) {
                Observable<BaseData<Object>> observable;
                HashMap<String, Object> map = new HashMap<>();
                map.put("actId", mEventDetails.actId);
                map.put("modifyUser", UserManager.getInstance().getId());
                map.put("parterCancelreason", data);
                // Unlike requestCancel type 1, parterId here is the chosen participant, while
                // modifyUser stays the current user.
                map.put("parterId", parter.parterId);
                observable = mEventService.cancelEnroll(HttpHelper.getJsonBody(map));
                XHttp.getInstance().request(observable, EventDetailsActivity.this, new HttpListener() {
                    @Override
                    public void onNextSuccess(Object o) {
                        XToast.showShort(R.string.cancel_success);
                        // Reloads so the removed participant disappears and the counts are
                        // rebuilt.
                        EventDetailsActivity.this.recreate();
                    }
                });
            }
        });
        dialog.show();
    }


}
