/*
 * Shows the host profile and details of an event passed in the "data" extra, lets the user choose
 * a count, and turns the confirmation into a WeChat payment. The cost lines are recomputed from
 * the unit price whenever the count changes. The remark is edited in EditTextActivity and comes
 * back through onActivityResult. On confirm, onClick builds one order map, and the branch on mMode
 * decides whether a confirmTakeOrder request must succeed before the orderPeer request. The
 * payment info returned by orderPeer goes to WXUtil, and then the screen closes.
 */
package com.ixrania.hangout.ui.act;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.bean_s.PayOrderWX;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.TimeUtil;
import com.ixrania.hangout.widget.PeerTypeTagView;
import com.ixrania.hangout.widget.XEditCountView;
import com.ixrania.hangout.widget.XInfoItemView;
import com.ixrania.hangout.widget.XLabelView;
import com.ixrania.hangout.wxapi.WXUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * <p>
 * 一人行订单页面
 */
public class OrderActivity extends BaseHeadActivity {

    private static final int REQUEST_CODE_REMARK = 10;
    private XEditCountView mXEditCountView;
    private XInfoItemView mXInfoAmount;
    private XInfoItemView mXInfoCost;
    private XInfoItemView mXInfoRemark;
    EventDetails mEventDetails;

    /**
     * Adds no "mode" or "id" extra, unlike the overload below.
     */
    public static void start(Context context, EventDetails eventDetails) {
        Intent intent = new Intent(context, OrderActivity.class)
                .putExtra("data", eventDetails);
        context.startActivity(intent);
    }

    /**
     * The selectUser value is stored as "id" and is later sent as acceptorId in the
     * confirmTakeOrder request that runs before the order.
     */
    public static void start(Context context, EventDetails eventDetails, long selectUser) {
        Intent intent = new Intent(context, OrderActivity.class)
                .putExtra("data", eventDetails)
                .putExtra("id", selectUser)
                .putExtra("mode", MODE_ORDER_WITH_ME);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_order;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void initData() {
        // May be null. In that case setEventUi binds nothing, and the cost, remark and count views
        // stay unassigned.
        mEventDetails = (EventDetails) getIntent().getSerializableExtra("data");
        setEventUi();
        registerOnClickListener(R.id.container_confirm);
        initMode(MODE_ORDER_WITH_YOU);
    }

    private static final int MODE_ORDER_WITH_YOU = 0;
    private static final int MODE_ORDER_WITH_ME = 1;

    private void setEventUi() {
        if (mEventDetails != null) {
            //头像
            ImageUtil.setCircleAvatarImage(this, mEventDetails.avatarAddr
                    , (ImageView) findViewById(R.id.iv_avatar));
            setText(R.id.tv_name, mEventDetails.nickName);
            setText(R.id.tv_signature, mEventDetails.getSignature());

            XLabelView xLabelView = findViewById(R.id.x_label_view);
            xLabelView.setData(
                    mEventDetails.birthday,
                    mEventDetails.gender,
                    mEventDetails.maritalStatus,
                    mEventDetails.career);

            // Only an actType of 2 reveals the peer container, with its HTML price and pay-type
            // tag. Other types leave that block as the layout defines it.
            if (2 == mEventDetails.actType) {
                //一人行时
                findViewById(R.id.container_peer).setVisibility(View.VISIBLE);
                setText(R.id.tv_price, Html.fromHtml(
                        getString(R.string.html_peer_price, String.valueOf(mEventDetails.actUnitprice))));
                //AA,请客,特殊,付费
                PeerTypeTagView peerTypeTagView = findViewById(R.id.peer_type_tag);
                peerTypeTagView.setType(mEventDetails.actPaytype);
            }

            XInfoItemView xInfoTheme = findViewById(R.id.xinfo_theme);
            xInfoTheme.setValue(mEventDetails.actTopic);

            XInfoItemView xInfoTime = findViewById(R.id.xinfo_time);
            xInfoTime.setValue(mEventDetails.actDt);

            XInfoItemView xInfoPlace = findViewById(R.id.xinfo_place);
            xInfoPlace.setValue(mEventDetails.actAddress);

            // The view returned by registerOnClickListener is kept so that onClick can read the
            // remark and onActivityResult can replace it.
            mXInfoRemark = registerOnClickListener(R.id.xinfo_remark);


            //费用
            mXInfoCost = findViewById(R.id.xinfo_cost);

            //总费用
            mXInfoAmount = findViewById(R.id.xinfo_amount);

            mXEditCountView = findViewById(R.id.x_edit_count);
            mXEditCountView.setOnEditChangeListener(new XEditCountView.OnEditChangeListener() {
                @Override
                public void onCountChange(int count) {
                    changeCount(count);
                }
            });
            // Sets the starting count to 1. The listener is attached just above, so any change
            // notification from this call can reach changeCount.
            mXEditCountView.setCount(1);

        }
    }

    /**
     * Fills both cost lines from the unit price. For example, a unit price of 50 and a count of 3
     * give a cost line built from "50" and 3, and a total of "150". It depends on setEventUi
     * having assigned both views and mEventDetails.
     */
    private void changeCount(int count) {
        //费用
        mXInfoCost.setValue(getString(R.string.format_peer_event_cost
                , "" + mEventDetails.actUnitprice, count));
        //总费用
        mXInfoAmount.setValue(getString(R.string.format_yuan
                , "" + (mEventDetails.actUnitprice * count)));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.xinfo_remark:
                EditTextActivity.start(this, getString(R.string.remark), mXInfoRemark.getValue(), REQUEST_CODE_REMARK);
                break;
            case R.id.container_confirm: {
                //确认
                EventService eventService
                        = XService.getInstance().getService(EventService.class);
                final HashMap<String, Object> map = new HashMap<>();

                // The count is read once here and used for both num and amount, so the two stay
                // consistent.
                final int count = mXEditCountView.getCount();

                map.put("activityId", mEventDetails.actId);
                // The parsed event time is divided by 1000 to send whole seconds.
                map.put("activityAt", TimeUtil.parseServerTime(mEventDetails.actDt, null) / 1000L);
                map.put("longitude", mEventDetails.actLng);
                map.put("latitude", mEventDetails.actLat);
                map.put("address", mEventDetails.actAddress);
                // Money is sent in hundredths. A unit price of 50 with a count of 3 gives a price
                // of 5000 and an amount of 15000.
                map.put("price", mEventDetails.actUnitprice * 100L);
                map.put("num", count);
                map.put("amount", mEventDetails.actUnitprice * count * 100L);
                map.put("remarks", mXInfoRemark.getValue());
                // Null when no non-loopback IPv4 address is found.
                map.put("clientIP", getLocalIpAddress());

                //1为微信支付
                map.put("payment", 1);

                // In this mode, the order request is sent only from the success callback of
                // confirmTakeOrder, so a failed confirmation never starts a payment.
                if (MODE_ORDER_WITH_ME == mMode) {
                    final HashMap<String, Object> mapConfirm = new HashMap<>();
                    mapConfirm.put("actId", mEventDetails.actId);
                    mapConfirm.put("modifyUser", UserManager.getInstance().getId());
                    mapConfirm.put("acceptorId", getIntent().getLongExtra("id", 0L));
                    XHttp.getInstance().request(
                            eventService.confirmTakeOrder(HttpHelper.getJsonBody(mapConfirm)),
                            this,
                            new HttpListener() {
                                @Override
                                public void onNextSuccess(Object result) {
                                    // RESULT_OK is set as soon as the confirmation succeeds,
                                    // before the order request, so the caller gets it even if
                                    // ordering later fails.
                                    setResult(RESULT_OK);
                                    //获取支付信息
                                    XHttp.getInstance().request(
                                            eventService.orderPeer(HttpHelper.getJsonBody(map)),
                                            OrderActivity.this,
                                            new HttpListener<PayOrderWX>() {
                                                @Override
                                                public void onNextSuccess(PayOrderWX payOrderWX) {
                                                    // The activity finishes right after handing the pay
                                                    // info to WeChat. It does not wait for the payment
                                                    // outcome.
                                                    WXUtil.sendWXPay(OrderActivity.this, payOrderWX.payInfo);
                                                    finish();
                                                }
                                            });
                                }
                            });
                } else {
                    XHttp.getInstance().request(
                            eventService.orderPeer(HttpHelper.getJsonBody(map)),
                            this,
                            new HttpListener<PayOrderWX>() {
                                @Override
                                public void onNextSuccess(PayOrderWX payOrderWX) {
                                    WXUtil.sendWXPay(OrderActivity.this, payOrderWX.payInfo);
                                    finish();
                                }
                            });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Walks every network interface and its addresses and returns the first address that is IPv4
     * and not loopback. It returns null if none exists or if listing the interfaces throws
     * SocketException.
     */
    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results marked RESULT_OK are applied, so a cancelled edit keeps the previous
        // remark.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case REQUEST_CODE_REMARK:
                    // The edited text comes back in the "text" extra.
                    mXInfoRemark.setValue(data.getStringExtra("text"));
                    break;

                default:
                    break;
            }
        }
    }
}
