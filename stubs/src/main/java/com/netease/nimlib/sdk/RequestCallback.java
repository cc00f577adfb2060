// Stand-in for NetEase IM SDK: RequestCallback (an IM server can't be had).
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
