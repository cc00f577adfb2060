/*
 * Fills the dialog with an event fetched by id and offers one action button. show(long, int) sets
 * the button label from status, starts the details request and shows the dialog right away. The
 * avatar, image, name and time are filled in when the response arrives. A tap on the button sends
 * null to the confirm listener and closes the dialog.
 */
package com.ixrania.hangout.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.api.Event2Service;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.bean.EventX;
import com.ixrania.hangout.http.HttpListener;
import com.ixrania.hangout.http.XHttp;
import com.ixrania.hangout.http.XService;
import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.TimeUtil;

/**
 * Shows a quick event loaded by id. Its button (join or cancel, by status) calls the listener
 * and closes.
 */
public class EventDetailsDialog extends BaseDialog {

    public EventDetailsDialog(Context context) {
        super(context);
        registerOnClickListener(R.id.tv_apply);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.dialog_event_details;
    }

    @Override
    protected float getWidthRatio() {
        return 0.8f;
    }

    public void show(long actId, int status) {
        ((TextView) findViewById(R.id.tv_apply)).setText(status == 1 ? R.string.cancel_apply : R.string.apply_join);
        // The request is tied to mContext. Only the success callback is handled here, so on
        // failure these views are not filled.
        XHttp.getInstance().request(XService.getInstance().getService(Event2Service.class).details(actId), mContext,
                new HttpListener<EventX>() {
                    @Override
                    public void onNextSuccess(EventX event) {
                        ImageUtil.setCircleAvatarImage(mContext, event.avatarAddr, (ImageView) findViewById(R.id.iv_avatar));
                        ImageUtil.setCommonImage(mContext, event.image, (ImageView) findViewById(R.id.iv_image));
                        ((TextView) findViewById(R.id.tv_name)).setText(event.nickName);
                        ((TextView) findViewById(R.id.tv_time)).setText(TimeUtil.getTimeNoSecond(event.actDate));
                    }
                });
        show();
    }

    @Override
    public void onClick(View v) {
        if (mOnConfirmClickListener != null) {
            // The result is null, so the listener must rely on the status it passed to show() to
            // know which action was meant.
            mOnConfirmClickListener.OnConfirmClick(null);
        }
        dismiss();
    }
}
