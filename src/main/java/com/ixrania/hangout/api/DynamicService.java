/*
 * Declares the Retrofit endpoints for trends posts: a user's own list and a nearby list,
 * publishing, details, deletion and pinning, plus comments and sub-comments with their lists,
 * likes, replies and deletion. Methods return RxJava Observables of BaseData or paged
 * BasePageData. List paths fix pageCount=20 and take the page number from the caller.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.bean.Comment;
import com.ixrania.hangout.bean.Dynamic;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePageData;

import java.util.HashMap;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface DynamicService {
    /**
     * The query keys are lat and lnt as written; Retrofit leaves a null Double out of the URL
     * rather than sending it empty.
     */
    @GET("trends/self?pageCount=20")
    Observable<BasePageData<Dynamic>> dynamicList(@Query("userId") long userId,
                                                  @Query("lat") Double lat,
                                                  @Query("lnt") Double lnt,
                                                  @Query("page") int page);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("trends/ios")
    Observable<BaseData<Object>> publish(@Body RequestBody requestBody);

    /**
     * Form-encoded, so the text is sent as the comment field rather than as JSON.
     */
    @FormUrlEncoded
    @POST("trends/comment/{id}")
    Observable<BaseData<Object>> commentDynamic(@Path("id") long id, @Field("comment") String contentText);

    @GET("trends/comment/{id}?pageCount=20")
    Observable<BasePageData<Comment>> commentList(@Path("id") long id, @Query("page") int page);

    @GET("trends/{id}")
    Observable<BaseData<Dynamic>> dynamicDetails(@Path("id") long id);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("trends/likes/dynamic")
    Observable<BaseData<Object>> like(@Body RequestBody requestBody);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("trends/likes/comment")
    Observable<BaseData<Object>> likeComment(@Body RequestBody requestBody);

    @Headers("Content-Type: application/json;charset=UTF-8")
    @POST("trends/likes/commentSub")
    Observable<BaseData<Object>> likeCommentSub(@Body RequestBody requestBody);

    /**
     * Uses the same path as replyComment; this method sends only the comment field, while
     * replyComment adds subId and replyUser.
     */
    @FormUrlEncoded
    @POST("trends/comment/sub/{id}")
    Observable<BaseData<Object>> commentSub(@Path("id") long id, @Field("comment") String contentText);

    /**
     * Retrofit matches path values by name, so the action-then-id parameter order does not change
     * the URL, which puts the id first.
     */
    @POST("seller/evaluate/comment/likes/{id}/{action}")
    Observable<BaseData<Object>> likeEvComment(@Path("action") String action, @Path("id") long id);

    @FormUrlEncoded
    @POST("trends/comment/sub/{id}")
    Observable<BaseData<Object>> replyComment(@Path("id") long id, @Field("subId") long subId, @Field("comment") String contentText, @Field("replyUser") long replyUserId);

    /**
     * Both ids are path segments, dynamicId first and then commentId.
     */
    @GET("trends/comment/sub/{dynamicId}/{commentId}?pageCount=20")
    Observable<BasePageData<Comment>> commentSubList(@Path("dynamicId") long dynamicId, @Path("commentId") long commentId, @Query("page") int page);

    @DELETE("trends/comment/{id}")
    Observable<BaseData<Object>> deleteComment(@Path("id") long commentId);

    @DELETE("trends/comment/sub/{id}")
    Observable<BaseData<Object>> deleteSubComment(@Path("id") long subCommentId);

    /**
     * Sends the fixed pageCount plus lat, lnt and page, with every map entry added as a further
     * query parameter.
     */
    @GET("trends?pageCount=20")
    Observable<BasePageData<Dynamic>> nearbyList(@Query("lat") Double lat,
                                                 @Query("lnt") Double lnt,
                                                 @Query("page") int page,
                                                 @QueryMap HashMap<String, Object> params);


    /**
     * Unlike the other deletes here, the response wrapper is typed with Dynamic.
     */
    @DELETE("trends/{id}")
    Observable<BaseData<Dynamic>> deleteDynamic(@Path("id") long id);

    /**
     * 置顶动态
     */
    @POST("trends/top/{id}")
    Observable<BaseData<Object>> top(@Path("id") long id);

    /**
     * 取消置顶
     */
    @DELETE("trends/top/{id}")
    Observable<BaseData<Object>> cancelTop(@Path("id") long id);
}
