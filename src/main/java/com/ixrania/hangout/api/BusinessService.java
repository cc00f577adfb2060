/*
 * Declares the Retrofit endpoints for sellers: categories and application form data, applying and
 * checking status, reading and updating the caller's seller info, searching sellers, and listing,
 * posting, commenting on, liking and deleting evaluations. Each method returns an RxJava
 * Observable of the server's BaseData or paged BasePageData wrapper. Paths are relative to the
 * base URL the Retrofit instance is built with.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.bean.ApplyParam;
import com.ixrania.hangout.bean.Business;
import com.ixrania.hangout.bean.BusinessDetails;
import com.ixrania.hangout.bean.BusinessInfo;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.bean.Evaluation;
import com.ixrania.hangout.bean.EvaluationDetails;
import com.ixrania.hangout.bean.SearchCondition;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePageData;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface BusinessService {

    /**
     * The query fixes type=1 and page=1, so this only ever asks for the first page of root
     * categories.
     */
    @GET("dict/root?type=1&page=1")
    Observable<BasePageData<Category>> classify();

    @GET("dict/seller")
    Observable<BaseData<ApplyParam>> applyInfo();

    /**
     * The caller supplies an already built RequestBody; this header labels it as UTF-8 JSON, and
     * the same holds for the other JSON POSTs here.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("seller")
    Observable<BaseData<Object>> apply(@Body RequestBody requestBody);

    @GET("seller/status")
    Observable<BaseData<Integer>> status();

    @GET("seller/detail/user")
    Observable<BaseData<BusinessInfo>> info();

    /**
     * The same detail type is fetched here by seller id and in businessDetailsByUser by user id.
     */
    @GET("seller/{id}")
    Observable<BaseData<BusinessDetails>> businessDetails(@Path("id") long id);

    @GET("seller/user/{id}")
    Observable<BaseData<BusinessDetails>> businessDetailsByUser(@Path("id") long id);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("seller/update")
    Observable<BaseData<BusinessInfo>> editInfo(@Body RequestBody requestBody);

    /**
     * pageCount=20 is fixed in the path; every map entry becomes a further query parameter, so
     * paging and filters come from the caller's map.
     */
    @GET("seller/filter?pageCount=20")
    Observable<BasePageData<Business>> searchList(@QueryMap HashMap<String, Object> params);

    @GET("dict/seller/category")
    Observable<BaseData<SearchCondition>> searchCondition(@Query("parentId") int parentId);

    /**
     * Pages hold 20 evaluations, and the caller chooses the page number.
     */
    @GET("seller/evaluate/{id}?pageCount=20")
    Observable<BasePageData<Evaluation>> evaluationList(@Path("id") long id, @Query("page") int page);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("seller/evaluate")
    Observable<BaseData<Object>> evaluate(@Body RequestBody requestBody);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("seller/evaluate/comment")
    Observable<BaseData<Object>> commentEvaluation(@Body RequestBody requestBody);

    @GET("seller/evaluate/{businessId}/detail/{evalId}")
    Observable<BaseData<EvaluationDetails>> evaluationDetails(@Path("businessId") long businessId, @Path("evalId") int evalId);

    @DELETE("seller/evaluate/{id}")
    Observable<BaseData<Object>> deleteEvaluation(@Path("id") long id);

    /**
     * Both ids and the action are path segments; no body parameter is declared despite the JSON
     * header.
     */
    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("seller/evaluate/likes/{evalId}/{action}")
    Observable<BaseData<Object>> likeEvaluation(@Path("evalId") long evalId, @Path("action") String action);

}
