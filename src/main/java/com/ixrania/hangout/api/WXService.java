/*
 * Calls WeChat's public OAuth API directly through absolute URLs, so replies come back as raw
 * JSONObject rather than the BaseData wrapper.
 */
package com.ixrania.hangout.api;

import com.alibaba.fastjson.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * getToken's reply supplies the access_token and openid that getUserInfo takes.
 */
public interface WXService {

    /**
     * 	access_token
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token?grant_type=authorization_code")
    Observable<JSONObject> getToken(@Query("appid") String appid, @Query("code") String code, @Query("secret") String secret);

    /**
     * 	openid,nickname
     */
    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<JSONObject> getUserInfo(@Query("access_token") String access_token, @Query("openid") String openid);
}
