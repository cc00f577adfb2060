/*
 * Declares payment calls for VIP, Alipay and WeChat Pay orders, each posting a caller-built
 * RequestBody.
 */
package com.ixrania.hangout.api;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.http.datamodule.BaseData;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface PayService {

    /**
     * vip支付
     *
     * @param bodyString
     */
    @POST("order/payment/vip")
    Observable<BaseData<JSONObject>> vipPay(@Body RequestBody bodyString);


    /**
     * An absolute URL here overrides the Retrofit base URL, so this call and wxPay go to their own
     * host; this reply's data is a String.
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("http://192.168.0.200:9999/pay/order/alipay")
    Observable<BaseData<String>> aliPay(@Body RequestBody bodyString);

    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("http://192.168.0.200:9999/pay/order/wxpay")
    Observable<BaseData<JSONObject>> wxPay(@Body RequestBody bodyString);

}
