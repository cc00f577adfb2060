/*
 * Turns a stream of server envelopes into a stream of their payloads. An OK code passes data on;
 * any other code becomes a ServerException error carrying the error text, the data serialised back
 * to JSON, and the code. The work subscribes on the io scheduler and delivers on the Android main
 * thread, so callers can touch views in their handlers.
 */
package com.ixrania.hangout.http;

import com.alibaba.fastjson.JSON;
import com.ixrania.hangout.http.datamodule.BaseData;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxHelper {

    /**
     * 解析服务器返回: code 为 OK 时发出 data, 否则发出 ServerException
     */
    public static <T> Observable.Transformer<BaseData<T>, T> handleResult() {
        return new Observable.Transformer<BaseData<T>, T>() {
            @Override
            public Observable<T> call(Observable<BaseData<T>> observable) {
                return observable.flatMap(new Func1<BaseData<T>, Observable<T>>() {
                    @Override
                    public Observable<T> call(BaseData<T> result) {
                        if (result.code == HttpState.OK) {
                            return Observable.just(result.data);
                        }
                        // The null check keeps a missing data as null in the exception instead of
                        // serialising it.
                        String data = result.data == null ? null : JSON.toJSONString(result.data);
                        return Observable.error(new ServerException(result.error, data, result.code));
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
