/*
 * Callback base for XHttp requests: subclasses must handle successes, and by default errors become
 * toasts or account screens. onError sends server errors to the three-argument onNextError. That
 * overload handles account and token states and passes the rest to the two-argument overload, the
 * usual one for a subclass to override.
 */
package com.ixrania.hangout.http;

import com.ixrania.hangout.module.appeal.AppealResultActivity;
import com.ixrania.hangout.module.appeal.FreezePageActivity;
import com.ixrania.hangout.ui.MainActivity;
import com.ixrania.hangout.util.XToast;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.HttpException;

public abstract class HttpListener<T> {
    public abstract void onNextSuccess(T t);

    public void onError(Throwable e) {
        if (e instanceof ServerException) {
            ServerException serverException = (ServerException) e;
            onNextError(serverException.state, serverException.data,e.getMessage());
        } else if (e instanceof SocketTimeoutException) {
            XToast.showShort("网络连接超时，请检查您的网络状态");
            e.printStackTrace();
        } else if (e instanceof HttpException) {
            XToast.showShort("网络异常，请检查您的网络状态");
        } else if (e instanceof ConnectException) {
            XToast.showShort("网络中断，请检查您的网络状态");
        } else {
            XToast.showShort(e.getMessage());
        }
    }

    public void onNextError(int state, String info) {
        XToast.showShort(info);
    }

    public void onNextError(int state, String data,String info) {
        // Example: a ServerException with state 9999 or 99999 opens FreezePageActivity with the
        // server message. State 400001 starts a relogin and still shows the message, and 400000
        // shows nothing.
        if (HttpState.ACCOUNT_FORBID == state || HttpState.ACCOUNT_FREEZE == state) {
            FreezePageActivity.start(info);
        } else if (HttpState.ACCOUNT_IN_APPEAL == state) {
            AppealResultActivity.start();
        }else if(HttpState.TOKEN_FAILURE == state){
            MainActivity.relogin();
            onNextError(state,info);
        } else if (!noToast(state)){
            onNextError(state,info);
        }
    }

    public void onCacheNext(String JsonString) {

    }

    //TOKEN_EMPTY 时不弹出提示
    private boolean noToast(int state) {
        return HttpState.TOKEN_EMPTY == state;
    }

    /**
     * Read by DialogSubscriber when it builds its waiting dialog: true picks the light style, and
     * cancelable true lets back close the dialog.
     */
    public boolean isLight() {
        return true;
    }

    public boolean cancelable() {
        return true;
    }

    public void onCancel() {

    }

    public void onFinished() {

    }
}
