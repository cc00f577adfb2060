/*
 * Turns one text view into the single action button for an order or an event. One of two
 * initOperation overloads picks the background, text and a prepared request from the record's type
 * and status, and stores that request as the view's tag. A click reads the tag back, asks for
 * confirmation first when a hint string is also tagged, and sends the request through XHttp. The
 * listener must be set before the first click: a JSONObject reply goes to goPay, and any other
 * reply goes to recreate.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.api.EventService;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.bean_s.OrderDetails;
import com.ixrania.hangout.http.HttpHelper;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.util.DialogUtil;

import java.util.HashMap;

import rx.Observable;

public class XOrderOperationView extends android.support.v7.widget.AppCompatTextView implements View.OnClickListener {

    /**
     * Request fields shared by the body-building helpers; both initOperation overloads fill actId
     * and modifyUser before any helper reads them.
     */
    private HashMap<String, Object> map = new HashMap<>();
    private EventService mEventService;
    private OrderDetails mOrderDetails;
    private EventDetails mEventDetails;
    private OnOperationClickListener mOnOperationClickListener;

    /**
     * Receives request results: recreate for a non-JSON reply, goPay with the reply object when it
     * is a JSONObject.
     */
    public interface OnOperationClickListener {
        void recreate();

        void goPay(JSONObject success);
    }

    public void setOnOperationClickListener(OnOperationClickListener onOperationClickListener) {
        mOnOperationClickListener = onOperationClickListener;
    }

    public XOrderOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(context.getResources().getColor(R.color.white));
        setGravity(Gravity.CENTER);
        mEventService = XService.getInstance().getService(EventService.class);
    }


    /**
     * Only actType 2 gets a button; for any other actType the text, background and tag are left
     * untouched and only the click listener is attached. Requests are built here rather than at
     * click time, so their bodies come from map as it stands during this call.
     */
    public void initOperation(OrderDetails orderDetails) {
        mOrderDetails = orderDetails;
        map.put("actId", mOrderDetails.activity.actId);
        map.put("modifyUser", UserManager.getInstance().getId());
        EventDetails eventDetails = orderDetails.activity;

        if (2 == eventDetails.actType) {
            boolean isCreator = eventDetails.isCreator();
            // Takes the first branch for a creator with actPaytype 1 or a non-creator with
            // actPaytype 2; a creator with actPaytype 2, for example, falls to the else branch.
            if ((isCreator && 1 == eventDetails.actPaytype) || ((!isCreator && 2 == eventDetails.actPaytype))) {
                switch (eventDetails.actStatus) {
                    case 1:
                        setBackgroundResource(R.drawable.gradient_purple);
                        setText(R.string.i_taks_place);
                        setTag(takePlace());
                        break;
                    case 2:
                        setBackgroundResource(R.drawable.gradient_green);

                        setText(R.string.i_has_finish);
                        setTag(doComplete());

                        break;
                    // Status 4 shows a grey label but sets no request tag, so onClick finds null
                    // and does nothing.
                    case 4:
                        setBackgroundResource(R.color.gray_d);
                        setText(R.string.order_has_end);

                        break;
                    default:
                        setVisibility(GONE);
                        break;

                }
            } else {
                switch (eventDetails.actStatus) {
                    case 1:
                        // The pay button appears only when the order's payStatus and status are
                        // both 1; any other pair hides the view.
                        if (orderDetails.order.payStatus == 1 && orderDetails.order.status == 1) {
                            setBackgroundResource(R.drawable.gradient_big_red);
                            setText(R.string.go_pay);
                            setTag(goPay());
                        } else {
                            setVisibility(GONE);
                        }
                        break;
                    case 2:
                        setBackgroundResource(R.drawable.gradient_purple);
                        setText(R.string.confirm_finish);
                        setTag(confirmComplete());
                        break;
                    case 4:
                        setBackgroundResource(R.color.gray_d);
                        setText(R.string.order_has_end);

                        break;
                    default:
                        setVisibility(GONE);
                        break;

                }
            }
        }
        setOnClickListener(this);
    }

    /**
     * Only actType 1 with the current user as creator gets a button. Each case also tags R.id.hint
     * with a string resource, which makes onClick ask for confirmation before sending.
     */
    public void initOperation(EventDetails eventDetails) {
        mEventDetails = eventDetails;
        map.put("actId", mEventDetails.actId);
        map.put("modifyUser", UserManager.getInstance().getId());
        if (1 == eventDetails.actType) {
            if (eventDetails.isCreator()) {
                switch (eventDetails.actStatus) {
                    case 1:
                        setBackgroundResource(R.drawable.gradient_big_red);
                        setText(R.string.event_start);
                        setTag(R.id.hint, R.string.confirm_event_start);
                        setTag(start());
                        break;
                    case 2:
                        setBackgroundResource(R.drawable.gradient_blue);
                        setText(R.string.event_finish);
                        setTag(R.id.hint, R.string.confirm_event_finish);
                        setTag(finish());

                        break;
                    default:
                        setVisibility(GONE);
                        break;
                }
            } else {
                setVisibility(GONE);
            }
        }
        setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // The tag is the Observable stored by initOperation; it is null when no case set one.
        final Observable observable = (Observable) v.getTag();
        if (observable == null) {
            return;
        }
        // Only the event overload sets the hint tag, so order buttons send at once. The hint is
        // read from this view, which is the same view as v because the listener is set only on
        // itself.
        if (v.getTag(R.id.hint) != null) {
            DialogUtil.getTwiceConfirmDialog(getContext(), (int) getTag(R.id.hint), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    request(observable);
                }
            }).show();
        } else {
            request(observable);
        }

    }

    /**
     * XHttp runs the request; only the success callback is overridden here.
     */
    private void request(Observable observable) {
        XHttp.getInstance().request(observable, getContext(), new HttpListener() {
            @Override
            public void onNextSuccess(Object success) {
                if (success instanceof JSONObject) {
                    mOnOperationClickListener.goPay((JSONObject) success);
                } else {
                    // 重新请求
                    mOnOperationClickListener.recreate();
                }
            }
        });
    }

    private Observable start() {
        return mEventService.startYQ(HttpHelper.getJsonBody(map));
    }

    private Observable finish() {
        return mEventService.finishYQ(HttpHelper.getJsonBody(map));
    }

    /**
     * goPay and confirmComplete send the order code instead of the map body, so they need
     * mOrderDetails.order to be set.
     */
    private Observable goPay() {
        return mEventService.goPay(mOrderDetails.order.orderCode);
    }

    private Observable takePlace() {
        return mEventService.takePlaceTX(HttpHelper.getJsonBody(map));
    }

    private Observable doComplete() {
        return mEventService.completeTX(HttpHelper.getJsonBody(map));
    }

    private Observable confirmComplete() {
        return mEventService.confirmCompleteTX(mOrderDetails.order.orderCode);
    }
}
