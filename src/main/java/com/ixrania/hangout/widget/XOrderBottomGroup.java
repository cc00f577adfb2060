/*
 * A bottom action bar holding a chat view, an enroll button and an order-operation view.
 * registerPublic shows chat and enroll for an event and picks the enroll label. The
 * registerOperation overloads show the operation view and hand it the order or the event. One
 * OnBottomClickListener serves both the enroll button here and the operation view's own clicks,
 * because it extends that view's listener interface. Child views are found in onFinishInflate, so
 * every method here needs XML inflation to have finished.
 */
package com.ixrania.hangout.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.bean_s.OrderDetails;

public class XOrderBottomGroup extends LinearLayout implements View.OnClickListener {
    private ChatGroupView mVChat;
    private View mVEnroll;
    private XOrderOperationView mVOperation;
    private OnBottomClickListener mOnBottomClickListener;

    /**
     * Must be called after inflation, since it forwards the same listener to mVOperation.
     */
    public void setOnBottomClickListener(OnBottomClickListener onBottomClickListener) {
        mOnBottomClickListener = onBottomClickListener;
        mVOperation.setOnOperationClickListener(mOnBottomClickListener);
    }

    public XOrderBottomGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mVChat = findViewById(R.id.container_chat);
        mVEnroll = findViewById(R.id.container_enroll);
        mVOperation = findViewById(R.id.x_order_operation);
        mVEnroll.setOnClickListener(this);
    }

    public void registerPublic(EventDetails eventDetails){
        int actType = eventDetails.actType;
        int payType = eventDetails.actPaytype;
        String imId = eventDetails.imAccid;
        mVChat.setVisibility(View.VISIBLE);
        mVEnroll.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
        // Only actType 2 changes the enroll label, choosing between two strings by payType. Other
        // types keep the layout's text.
        if (2 == actType){
            TextView tvEnroll = mVEnroll.findViewById(R.id.tv_enroll);
            if (1 == payType)
                tvEnroll.setText(R.string.ordering);
            else
                tvEnroll.setText(R.string.order_receiving);
        }
        mVChat.setImData(imId,eventDetails);
    }

    public void registerOperation(OrderDetails orderDetails){
        setVisibility(View.VISIBLE);
        mVOperation.setVisibility(View.VISIBLE);
        mVOperation.initOperation(orderDetails);
    }

    public void registerOperation(EventDetails eventDetails){
        setVisibility(View.VISIBLE);
        mVOperation.setVisibility(View.VISIBLE);
        mVOperation.initOperation(eventDetails);
    }

    @Override
    public void onClick(View v) {
        if (mOnBottomClickListener != null){
            switch (v.getId()) {
                case R.id.container_enroll:
                    Context context = v.getContext();
                    // The enroll callback fires only when a listener is set and
                    // UserManager.checkInfoPerfect returns true for this context.
                    if (context != null && UserManager.getInstance().checkInfoPerfect(v.getContext()))
                        mOnBottomClickListener.onEnrollClick();
                    break;
            }
        }
    }

    public View getVEnroll() {
        return mVEnroll;
    }

    public XOrderOperationView getVOperation() {
        return mVOperation;
    }

    public interface OnBottomClickListener extends XOrderOperationView.OnOperationClickListener{
        void onEnrollClick();
    }
}
