/*
 * Singleton entry point that subscribes Retrofit observables to a DialogSubscriber wrapping the
 * caller's HttpListener. Passing a context shows a waiting dialog. The overloads differ in whether
 * results pass through RxHelper.handleResult and in whether several requests run merged or in
 * sequence. Grouped requests share one subscriber, so one dialog and one onFinished cover the
 * whole group.
 */
package com.ixrania.hangout.http;

import android.content.Context;

import com.ixrania.hangout.http.download.DownloadService;
import com.ixrania.hangout.http.download.FileCallback;

import okhttp3.ResponseBody;

import retrofit2.Call;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class XHttp {
    private static XHttp instance;

    private XHttp() {
    }

    public static XHttp getInstance() {
        if (instance == null) {
            synchronized (XHttp.class) {
                if (instance == null) {
                    instance = new XHttp();
                }
            }
        }
        return instance;
    }

    public Subscription request(Observable requestObservable, Context context, HttpListener listener) {
        DialogSubscriber mDialogSubscriber = new DialogSubscriber<>(context, listener);
        return requestObservable.compose(RxHelper.handleResult())
                .subscribe(mDialogSubscriber);
    }

    public Subscription request(Observable requestObservable, HttpListener listener) {
        DialogSubscriber mDialogSubscriber = new DialogSubscriber<>(listener);
        return requestObservable.compose(RxHelper.handleResult())
                .subscribe(mDialogSubscriber);
    }

    public Subscription requestNo(Observable requestObservable, Context context, HttpListener listener) {
        DialogSubscriber mDialogSubscriber = new DialogSubscriber<>(context, listener);
        // Unlike the other overloads, this one skips handleResult, so the listener gets each
        // emitted item as it is, delivered on the main thread after the request runs on an io
        // thread.
        return requestObservable.subscribeOn(Schedulers.io()) // 在io线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) // 回到主线程去处理请求结果
                .subscribe(mDialogSubscriber);
    }

    public Subscription mergeRequest(Context context, HttpListener listener,Observable... requestObservables) {
        DialogSubscriber mDialogSubscriber = new DialogSubscriber<>(context, listener);
        // Merged requests run together, and results arrive in the order they complete, not in
        // argument order.
        return Observable.merge(requestObservables).compose(RxHelper.handleResult())
                .subscribe(mDialogSubscriber);
    }

    //有序的发请求   即使内部有嵌套 上一个请求 在requestObservables 没有完成前  不会执行下一个请求
    public Subscription concatRequest(Context context,HttpListener listener,Iterable requestObservables){
        DialogSubscriber mDialogSubscriber = new DialogSubscriber<>(context, listener);
        // One failure ends the whole chain: later requests are not run and onError is called once.
        return Observable.concat(requestObservables).compose(RxHelper.handleResult())
                .subscribe(mDialogSubscriber);
    }

    public void downloadFile(String url, FileCallback fileCallback) {
        DownloadService mXService = XService.getInstance().getService(DownloadService.class);
        Call<ResponseBody> responseBodyCall = mXService.loadFile(url);
        // enqueue runs the call asynchronously with no dialog and no HttpListener; the outcome
        // goes only to fileCallback.
        responseBodyCall.enqueue(fileCallback);
    }
}
