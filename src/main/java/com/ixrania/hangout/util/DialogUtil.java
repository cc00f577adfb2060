/*
 * Static factories for the app's common dialogs: confirm and notice dialogs built with
 * ComAlertDialog, and date and time pickers. On Lollipop and later, each picker factory returns
 * the app's own select dialog with the listener attached. Below Lollipop it builds a pickerview
 * TimePickerView in dialog mode and turns the chosen Date into a String with TimeUtil.
 * getDialogStyle then pins that picker to the bottom of the screen. Either way the caller gets a
 * Dialog, and the listener receives a String in OnConfirmClick.
 */
package com.ixrania.hangout.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixrania.hangout.R;
import com.ixrania.hangout.api.HtmlUrl;
import com.ixrania.hangout.base.BaseDialog;
import com.ixrania.hangout.dialog.AreaSelectDialog;
import com.ixrania.hangout.dialog.ComAlertDialog;
import com.ixrania.hangout.dialog.DateSelectDialog;
import com.ixrania.hangout.dialog.DateTimeSelectDialog;
import com.ixrania.hangout.dialog.TimeSelectDialog;
import com.ixrania.hangout.ui.act.WebActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * 创建常用的dialog
 */

public class DialogUtil {

    /**
     * Confirm dialog with only the right (confirm) button set; confirmClick is attached to it.
     */
    public static ComAlertDialog getTwiceConfirmDialog(Context context, int titleId, DialogInterface.OnClickListener confirmClick){
        return new ComAlertDialog.Builder(context).setContent(titleId).
                setRightButton(R.string.confirm,confirmClick).create();
    }
    /**
     * Returns the builder instead of a dialog, so the caller can add more settings before calling
     * create.
     */
    public static ComAlertDialog.Builder getTwiceConfirmBuilder(Context context, int titleId, DialogInterface.OnClickListener confirmClick){
        return new ComAlertDialog.Builder(context).setContent(titleId).
                setRightButton(R.string.confirm,confirmClick);
    }
    /**
     * Same as the int variant, but takes the content text directly.
     */
    public static ComAlertDialog getTwiceConfirmDialog(Context context, String title, DialogInterface.OnClickListener confirmClick){
        return new ComAlertDialog.Builder(context).setContent(title).
                setRightButton(R.string.confirm,confirmClick).create();
    }

    /**
     * Lets the caller pick the confirm button label instead of R.string.confirm.
     */
    public static ComAlertDialog getTwiceConfirmDialog(Context context, int titleId, int confrimId, DialogInterface.OnClickListener confirmClick){
        return new ComAlertDialog.Builder(context).setContent(titleId).
                setRightButton(confrimId,confirmClick).create();
    }

    /**
     * typrArr chooses which wheels show, in pickerview's setType order: year, month, day, hour,
     * minute, second. For example, {true,true,true,false,false,false} shows a date-only picker.
     */
    private static Dialog getTimePickDialog(Context context, OnTimeSelectListener listener, boolean[] typrArr) {
        TimePickerView pvTime = new TimePickerBuilder(context, listener)
                .setType(typrArr).setLineSpacingMultiplier(1.5f).isDialog(true).build();
        return getDialogStyle(pvTime);
    }

    /**
     * Returns null when the picker has no dialog. Every picker built here sets isDialog(true).
     */
    @Nullable
    private static Dialog getDialogStyle(TimePickerView pvTime) {
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            // The picker container spans the full width and sits at the bottom, with side margins
            // set to zero.
            android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                // Slide animation, with the window pinned to the bottom to match the container.
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
        return mDialog;
    }


    /**
     * Date picker limited to the range from now to one calendar month later. Calendar.add clamps
     * the day, so starting on the 31st of a month followed by a 30-day month ends on the 30th.
     */
    public static Dialog getDateAfterPickDialog(Context context,final BaseDialog.OnConfirmClickListener<String> listener){
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.MONTH,1);

        // Lollipop and later use the app's DateSelectDialog; older devices fall back to the
        // pickerview wheel dialog.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            DateSelectDialog dateSelectDialog = new DateSelectDialog(context);
            dateSelectDialog.setDateRange(startDate.getTimeInMillis(),endDate.getTimeInMillis());
            dateSelectDialog.setOnConfirmClickListener(listener);
            return dateSelectDialog;
        }else {
            OnTimeSelectListener selectListener=new OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    // TimeUtil.getDate turns the picked Date into the String passed to the
                    // caller's listener.
                    listener.OnConfirmClick(TimeUtil.getDate(date));
                }

            };
            TimePickerView pvTime = new TimePickerBuilder(context, selectListener)
                    .setType(new boolean[]{true, true, true, false, false, false}).setLineSpacingMultiplier(2.0f)
                    .setRangDate(startDate,endDate).isDialog(true).build();
            return getDialogStyle(pvTime);
        }
    }

    /**
     * Same as getDateAfterPickDialog but with no range limit on either branch.
     */
    public static Dialog getDatePickDialog(Context context, final BaseDialog.OnConfirmClickListener<String> listener) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            DateSelectDialog dateSelectDialog = new DateSelectDialog(context);
            dateSelectDialog.setOnConfirmClickListener(listener);
            return dateSelectDialog;
        }else {
            OnTimeSelectListener selectListener=new OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    listener.OnConfirmClick(TimeUtil.getDate(date));
                }

            };
            return getTimePickDialog(context, selectListener, new boolean[]{true, true, true, false, false, false});
        }
    }
    /**
     * Hour-and-minute picker. On the fallback branch the result is formatted with
     * TimeUtil.getTimeOnly.
     */
    public static Dialog getTimePickDialog(Context context, final BaseDialog.OnConfirmClickListener<String> listener) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            TimeSelectDialog dateSelectDialog = new TimeSelectDialog(context);
            dateSelectDialog.setOnConfirmClickListener(listener);
            return dateSelectDialog;
        }else {
            OnTimeSelectListener selectListener=new OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    listener.OnConfirmClick(TimeUtil.getTimeOnly(date));
                }

            };
            TimePickerView pvTime = new TimePickerBuilder(context, selectListener)
                    .setType(new boolean[]{false, false, false, true, true, false}).setLineSpacingMultiplier(2.0f)
                    .isDialog(true).build();
            return getDialogStyle(pvTime);
        }
    }

    /**
     * Date plus hour and minute, with no seconds wheel. The fallback passes the picked time in
     * milliseconds to TimeUtil.getTimeNoSecond.
     */
    public static Dialog getDateTimePickDialog(Context context, final BaseDialog.OnConfirmClickListener<String> listener) {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            DateTimeSelectDialog dateSelectDialog = new DateTimeSelectDialog(context);
            dateSelectDialog.setOnConfirmClickListener(listener);
            return dateSelectDialog;
        }else {
            OnTimeSelectListener selectListener=new OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date, View v) {
                    listener.OnConfirmClick(TimeUtil.getTimeNoSecond(date.getTime()));
                }

            };
            TimePickerView pvTime = new TimePickerBuilder(context, selectListener)
                    .setType(new boolean[]{true, true, true, true, true, false}).setLineSpacingMultiplier(2.0f)
                    .isDialog(true).build();
            return getDialogStyle(pvTime);
        }
    }


    /**
     * The listener is taken as a raw type, so the value type it receives is not checked here.
     */
    public static AreaSelectDialog getAreaSelectDialog(Context context, BaseDialog.OnConfirmClickListener listener) {
        AreaSelectDialog areaSelectDialog = new AreaSelectDialog(context);
        areaSelectDialog.setOnConfirmClickListener(listener);
        return areaSelectDialog;
    }

    /**
     * Builds and shows the dialog at once. Confirming opens the VIP page in WebActivity.
     */
    public static void showOpenVipDialog(final Context context,int contentId){
        new ComAlertDialog.Builder(context).setContent(contentId).setRightButton(R.string.confirm,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WebActivity.start(context, HtmlUrl.openVip());
            }
        }).create().show();
    }
    /**
     * Resolves the content resource and delegates to the String variant.
     */
    public static void showKnowDialog(Context context, int contentId, DialogInterface.OnClickListener listener){
        String content = context.getString(contentId);
        showKnowDialog(context,content,listener);
    }
    /**
     * Uses R.string.i_has_konwn as the button label.
     */
    public static void showKnowDialog(Context context, String content, final DialogInterface.OnClickListener listener){
        showKnowDialog(context,R.string.i_has_konwn,content,listener);
    }
    /**
     * The dialog cannot be cancelled with the back key. Whenever it is dismissed, listener is
     * called with which set to 0, in addition to being attached to the right button.
     */
    public static void showKnowDialog(Context context,int confirmId, String content, final DialogInterface.OnClickListener listener){
        final ComAlertDialog dialog = new ComAlertDialog.Builder(context).setContent(content).goneButton(0).setRightButton(confirmId, listener)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(listener!=null){
                    listener.onClick(dialog,0);
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
    /**
     * Resolves the content resource and delegates to the variant that takes a custom label and
     * String content.
     */
    public static void showKnowDialog(Context context, int confirmId, int contentId, final DialogInterface.OnClickListener listener){
        showKnowDialog(context,confirmId,context.getString(contentId),listener);
    }


}
