/*
 * Declares the Retrofit calls for matching: browsing candidate users, fetching one's own pending
 * matches, and liking, disliking or withdrawing a like for a user id.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.bean.MatchUser;
import com.ixrania.hangout.bean.RecommendUser;
import com.ixrania.hangout.bean.User;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePageData;

import java.util.HashMap;

import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * like and unlike post to match/{id} with a trailing 1 or 2, and cancelLike deletes match/{id}.
 * myList fixes page=1 and pageSize=200, so it asks only for the first page of 200.
 */
public interface MatchService {

    /**
     * 查询所有的匹配用户列表
     */
    @GET("match/users?pageSize=20")
    Observable<BasePageData<RecommendUser>> matchList(@QueryMap HashMap<String, Object> bodyString);

    /**
     * 我的待匹配userId列表
     */
    @GET("match?page=1&pageSize=200")
    Observable<BasePageData<MatchUser>> myList();

    /**
     * 喜欢
     */
    @POST("match/{id}/1")
    Observable<BaseData<User>> like(@Path("id") long id);

    /**
     * 不喜欢
     */
    @POST("match/{id}/2")
    Observable<BaseData<Object>> unlike(@Path("id") long id);

    /**
     * 取消喜欢
     */
    @DELETE("match/{id}")
    Observable<BaseData<Object>> cancelLike(@Path("id") long id);
}
