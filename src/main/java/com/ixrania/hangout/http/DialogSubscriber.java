/*
 * RxJava subscriber that wraps an HttpListener and, when given a context, shows a waiting dialog
 * for the life of the request. onStart shows the dialog and onNext passes each result to
 * onNextSuccess. onCompleted or onError then call onFinished and dismiss the dialog. The dialog's
 * style and whether it can be cancelled are read from the listener once, when the dialog is first
 * built.
 */
package com.ixrania.hangout.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixrania.hangout.R;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XLog;

import rx.Subscriber;

public class DialogSubscriber<T> extends Subscriber<T> {
    public final static String TAG = "DialogSubscriber";

    //需要上下文必须是 Activity，不能是 ApplicationContext
    private Context context;

    private Dialog dialog;
    private HttpListener<T> listener;

    /**
     * Default used when there is no listener; otherwise onStart replaces it with
     * listener.cancelable().
     */
    private boolean cancelable = true;

    public DialogSubscriber(Context context, HttpListener<T> listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Without a context no dialog is ever created, so the request runs silently and only the
     * listener callbacks fire.
     */
    public DialogSubscriber(HttpListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        XLog.i(TAG, "onStart");
        if (null != context) {
            // The dialog is built once and reused, so a later onStart on the same subscriber shows
            // the same instance.
            if (null == dialog) {
                boolean light = false;
                if (null != listener) {
                    light = listener.isLight();
                    cancelable = listener.cancelable();
                }
                dialog = getWaitDialogLight(context, cancelable, light);
            }

            dialog.show();
        }
    }

    //等待框
    private Dialog getWaitDialogLight(Context context, boolean cancelable, boolean light) {
        Dialog dialog = new Dialog(context, light ? R.style.DialogStyleLight : R.style.DialogStyle);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.dialog_wait);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean back = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (cancelable) {
                        dialog.dismiss();
                    }

                    // Back is always consumed, so the dialog's own cancel handling never sees it;
                    // the dialog closes only when cancelable is true.
                    back = true;
                }

                return back;
            }
        });

        ImageView iv = dialog.getWindow().findViewById(R.id.iv_loading);
        Glide.with(context).asGif().load(R.drawable.ic_loading_gif).into(iv);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width in the window attributes is set to 60% of the screen width, for example 648 px
        // on a 1080 px screen.
        lp.width = (int) (DensityUtil.getScreenWidth(context) * 0.6);

        return dialog;
    }

    @Override
    public void onCompleted() {
        XLog.i(TAG, "onCompleted");
        if (null != listener) {
            listener.onFinished();
        }

        dismissDialog();
    }

    private void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e(TAG, "onError", e);

        if (null != listener) {
            // Like onCompleted, the error path ends with onFinished, so onFinished marks the end
            // of the request however it ends.
            listener.onError(e);
            listener.onFinished();
        }

        dismissDialog();
    }

    @Override
    public void onNext(T t) {
        XLog.i(TAG, "onNextSuccess");
        if (null != listener) {
            listener.onNextSuccess(t);
        }
    }
}
