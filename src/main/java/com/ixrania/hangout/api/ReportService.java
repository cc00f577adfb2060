/*
 * Declares calls to fetch report types as strings and to post report and appeal payloads as JSON.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.http.datamodule.BaseData;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * report and types share the report path and differ only by POST versus GET; the caller must
 * serialize each RequestBody.
 */
public interface ReportService {

    /**
     * 举报类型
     */
    @GET("report")
    Observable<BaseData<List<String>>> types();

    /**
     * 举报
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("report")
    Observable<BaseData<Object>> report(@Body RequestBody bodyString);

    /**
     * 申诉
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("appeal")
    Observable<BaseData<Object>> appeal(@Body RequestBody bodyString);

}
