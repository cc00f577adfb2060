/*
 * Declares the Retrofit endpoints for activities: listing, details, the caller's own list,
 * publishing, joining, handling and cancelling join requests, and cancelling an event. Each
 * returns an RxJava Observable of the server wrapper.
 */
package com.ixrania.hangout.api;

import com.alibaba.fastjson.JSONObject;
import com.ixrania.hangout.bean.EventX;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePageData;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import rx.Observable;

public interface Event2Service {

    /**
     * Page 1 with pageSize 100 is fixed, so at most that first page is fetched.
     */
    @GET("activity/v2?page=1&pageSize=100")
    Observable<BasePageData<EventX>> list();

    @GET("activity/v2/{id}")
    Observable<BaseData<EventX>> details(@Path("id") long id);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("activity/v2")
    Observable<BaseData<JSONObject>> publish(@Body RequestBody requestBody);

    @GET("activity/v2/self")
    Observable<BaseData<List<EventX>>> ownList();

    @POST("activity/v2/join/{id}")
    Observable<BaseData<Object>> apply(@Path("id") long id);

    /**
     * Form-encoded PUT: the activity id goes in the path, and userId and type go in the body.
     */
    @FormUrlEncoded
    @PUT("activity/v2/apply/{id}")
    Observable<BaseData<Object>> dealApply(@Path("id") long actId, @Field("userId") long userId, @Field("type") int type);

    @DELETE("activity/v2/member/cancel/{actId}")
    Observable<BaseData<Object>> cancelApply(@Path("actId") long actId);

    /**
     * A PUT with no body; only the activity id in the path is sent.
     */
    @PUT("activity/v2/cancel/{id}")
    Observable<BaseData<Object>> cancelEvent(@Path("id") long actId);
}
