/*
 * Retrofit endpoints for sign-in: history reads a record for a date query, sign posts a date as a
 * form field to signIn/repair, and punchCard posts to signIn with no body.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.bean.CardDetails;
import com.ixrania.hangout.http.datamodule.BaseData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface CardPlanService {

    @GET("signIn")
    Observable<BaseData<CardDetails>> history(@Query("date") String date);

    @FormUrlEncoded
    @POST("signIn/repair")
    Observable<BaseData<Object>> sign(@Field("date") String date);

    @POST("signIn")
    Observable<BaseData<Object>> punchCard();
}
