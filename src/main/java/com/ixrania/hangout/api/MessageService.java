/*
 * Declares one form-encoded POST to message that sends to, message and json as fields; Retrofit
 * omits any field passed as null.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.http.datamodule.BaseData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface MessageService {

    /**
     * 发送验证消息消息
     */
    @FormUrlEncoded
    @POST("message")
    Observable<BaseData<Object>> verifySend(@Field("to") String to, @Field("message") String message, @Field("json") String json);
}
