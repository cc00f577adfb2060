/*
 * Declares the Retrofit endpoints for activities and their orders: two kinds of activity, under
 * the tongxing and yiqi paths, are published, listed, edited, cancelled, begun and finished,
 * alongside sign-up, acceptor, detail, personal-list, order and payment calls. Each method only
 * describes an HTTP request. Retrofit builds the implementation, resolves the relative paths
 * against its base URL, and wraps the parsed reply in an rx Observable: BaseData for single
 * results, BasePageData for lists. Methods taking a RequestBody need the caller to serialize the
 * JSON payload, which the fixed Content-Type header labels as UTF-8 JSON. Create and edit share
 * one path and differ only by POST versus PUT, as do reading and deleting activity/{id}.
 */
package com.ixrania.hangout.api;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.bean.EventDetails;
import com.ixrania.hangout.bean.EventOrder;
import com.ixrania.hangout.bean_s.OrderDetails;
import com.ixrania.hangout.bean_s.PayOrderWX;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePageData;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface EventService {

    /**
     * 发布同行活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("activity/tongxing/publish")
    Observable<BaseData<Object>> publishPeer(@Body RequestBody bodyString);

    /**
     * 编辑同行活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/tongxing/publish")
    Observable<BaseData<Object>> editPeer(@Body RequestBody bodyString);

    /**
     * 同行活动列表
     *
     * @param bodyString
     */
    @GET("activity/tongxing/nearby?pageSize=20")
    Observable<BasePageData<Event>> peerList(@QueryMap HashMap<String, Object> bodyString);

    /**
     * 同行取消活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/tongxing/cancel")
    Observable<BaseData<Object>> cancelTX(@Body RequestBody bodyString);

    /**
     * 同行完成活动
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/tongxing/finish")
    Observable<BaseData<Object>> completeTX(@Body RequestBody bodyString);

    /**
     * 同行确认完成活动
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("orders/finish")
    Observable<BaseData<Object>> confirmCompleteTX(@Query("orderCode") String orderCode);

    /**
     * 同行确认下单（付款）
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("orders")
    Observable<BaseData<PayOrderWX>> orderPeer(@Body RequestBody bodyString);

    /**
     * 同行骑手确认付款
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activityacceptor/confirm")
    Observable<BaseData<Object>> confirmTakeOrder(@Body RequestBody bodyString);

    /**
     * 同行骑手抢活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("activityacceptor/accept")
    Observable<BaseData<Object>> takeOrder(@Body RequestBody bodyString);

    /**
     * 同行到达服务地，待客户支付尾款
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/tongxing/begin")
    Observable<BaseData<Object>> takePlaceTX(@Body RequestBody bodyString);

    /**
     * 一起活动列表
     *
     * @param bodyString
     */
    @GET("activity/yiqi/nearby?pageSize=20")
    Observable<BasePageData<Event>> togetherList(@QueryMap HashMap<String, Object> bodyString);

    /**
     * 发布一起活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("activity/yiqi/publish")
    Observable<BaseData<JSONObject>> publishTogether(@Body RequestBody bodyString);


    /**
     * 编辑一起活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/yiqi/publish")
    Observable<BaseData<JSONObject>> editTogether(@Body RequestBody bodyString);


    /**
     * 一起报名
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("activityparter/apply")
    Observable<BaseData<Object>> applyEvent(@Body RequestBody bodyString);


    /**
     * 一起取消活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/yiqi/creator/cancel")
    Observable<BaseData<Object>> cancelYQ(@Body RequestBody bodyString);


    /**
     * 一起开始活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/yiqi/creator/begin")
    Observable<BaseData<Object>> startYQ(@Body RequestBody bodyString);


    /**
     * 一起结束活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activity/yiqi/creator/finish")
    Observable<BaseData<Object>> finishYQ(@Body RequestBody bodyString);

    /**
     * 同行确认参加活动（选择合适的报名者）
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activityparter/confirm")
    Observable<BaseData<Object>> confirmEnroll(@Body RequestBody bodyString);

    /**
     * 取消报名--发布者使用，同一人发布：取消一起活动
     *
     * @param bodyString
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("activityparter/cancel")
    Observable<BaseData<Object>> cancelEnroll(@Body RequestBody bodyString);

    /**
     * 活动详情
     *
     * @param eventId 活动Id
     */
    @GET("activity/{id}")
    Observable<BasePageData<EventDetails>> eventDetails(@Path("id") String eventId);

    /**
     * 删除活动
     *
     * @param eventId 活动Id
     */
    @DELETE("activity/{id}")
    Observable<BasePageData<EventDetails>> deleteEvent(@Path("id") String eventId);

    /**
     * 我的发布的活动列表
     */
    @GET("activity/{userId}/list?pageSize=20")
    Observable<BasePageData<Event>> myPublishEvent(@Path("userId") long userId, @Query("page") int page);

    /**
     * 我报名的活动列表
     */
    @GET("activityparter/{userId}/list?pageSize=20")
    Observable<BasePageData<Event>> myApplyEvent(@Path("userId") long userId, @Query("page") int page);

    /**
     * 我的订单（同行）列表
     */
    @GET("user/orders?pageSize=20")
    Observable<BasePageData<EventOrder>> myOrders(@Query("page") int page);

    /**
     * 订单详情
     */
    @GET("orders")
    Observable<BaseData<OrderDetails>> orderDetails(@Query("orderCode") String orderCode);

    /**
     * 支付
     */
    @GET("pay/payinfo")
    Observable<BaseData<JSONObject>> goPay(@Query("orderCode") String orderCode);

}
