/*
 * Declares the Retrofit calls for accounts and social features: SMS codes, registration, password
 * and WeChat login, phone binding, profile reads and edits, following, fans, visit and like
 * records, blacklisting, the VIP flag, location updates, nearby users and contact upload. Two
 * request styles coexist. @FormUrlEncoded methods send individual fields, which Retrofit omits
 * when null. JSON methods take a RequestBody the caller must serialize, labelled by the fixed
 * UTF-8 JSON header. getInfo is overloaded on one path: without userid it returns the caller's own
 * ProfileBean, and with it another user's UserDetails.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.bean.Attention;
import com.ixrania.hangout.bean.LoginUser;
import com.ixrania.hangout.bean.Nearby;
import com.ixrania.hangout.bean.UserDetails;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePage;
import com.ixrania.hangout.http.datamodule.BasePageData;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface UserService {
    /**
     * Interface fields are implicitly public static final, so these are four distinct compile-time
     * int constants, 0 to 3, readable by callers as UserService.SMS_EXIST and the like.
     */
    int SMS_NONE = 0, SMS_EXIST = 1, SMS_NO_EXIST = 2, SMS_BIND_WX = 3;

    /**
     * 登录
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("user/login")
    Observable<BaseData<LoginUser>> login(@Body RequestBody bodyString);


    /**
     * 请求验证吗
     */
    @GET("user/verifycode")
    Observable<BaseData<Object>> getVerifyCode(@Query("mobile") String mobile);

    /**
     * 手机号+验证码登录、微信登录、注册（mobile + password + code + type  原微信+手机登录）
     */
    @FormUrlEncoded
    @POST("user/sms/code")
    Observable<BaseData<Object>> verifyCode(@Field("mobile") String mobile, @Field("code") String code, @Field("type") Integer type);

    /**
     * 请求验证吗
     */
    @GET("user/sms/code")
    Observable<BaseData<Integer>> getVerificationCode(@Query("mobile") String mobile, @Query("type") Integer type);

    /**
     * 微信后绑定手机号
     */
    @FormUrlEncoded
    @PUT("user/bind")
    Observable<BaseData<Object>> bindPhone(@Field("mobile") String mobile, @Field("code") String code, @Field("password") String password);

    /**
     * 手机号+密码登录
     */
    @FormUrlEncoded
    @POST("user/login/password")
    Observable<BaseData<LoginUser>> loginPw(@Field("mobile") String mobile, @Field("password") String password);

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("user/login/wx")
    Observable<BaseData<LoginUser>> loginWx(@Field("code") String code, @Field("location") String location);

    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("user/register")
    Observable<BaseData<Object>> register(@Field("mobile") String mobile, @Field("password") String password, @Field("code") String code);

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @PUT("user/password")
    Observable<BaseData<Object>> resetPassword(@Field("mobile") String mobile, @Field("password") String password, @Field("code") String code);

    /**
     * 微信登陆
     */
    @Deprecated
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("user/wxlogin")
    Observable<BaseData<LoginUser>> wxLogin(@Body RequestBody bodyString);

    /**
     * 获取自己的信息
     */
    @GET("user/profile")
    Observable<BaseData<LoginUser.ProfileBean>> getInfo();

    /**
     * 获取指定用户的信息
     */
    @GET("user/profile")
    Observable<BaseData<UserDetails>> getInfo(@Query("userid") long userId);

    /**
     * 编辑信息
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("user/profile")
    Observable<BaseData<Object>> editInfo(@Body RequestBody bodyString);

    /**
     * 搜索
     */
    @GET("user/search/list")
    Observable<BaseData<List<Attention>>> search(@Query("userNo") String id);

    /**
     * 关于我的关注列表
     */
    @GET("user/favorites?pageSize=20")
    Observable<BaseData<BasePage<Attention>>> attentionList(@Query("page") int page);

    /**
     * 关注
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("user/favorites")
    Observable<BaseData<Integer>> attent(@Body RequestBody bodyString);


    /**
     * 取消关注
     */
    @HTTP(method = "DELETE", path = "user/favorites", hasBody = true)
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    Observable<BaseData<Integer>> cancelAttention(@Body RequestBody bodyString);


    /**
     * 查看我的粉丝列表
     */
    @GET("user/fans?pageSize=20")
    Observable<BaseData<BasePage<Attention>>> fansList(@Query("page") int page);


    /**
     * 浏览记录
     */
    @GET("user/visit/record/me?pageCount=20")
    Observable<BasePageData<Attention>> visitRecord(@Query("page") int page);

    /**
     * 浏览记录
     */
    @POST("user/visit/record/{id}")
    Observable<BaseData<Object>> visit(@Path("id") long id);

    /**
     * 喜欢
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("user/ups")
    Observable<BaseData<Object>> likeUser(@Body RequestBody bodyString);

    /**
     * 喜欢记录
     */
    @GET("user/like/record/me?pageCount=20")
    Observable<BasePageData<Attention>> likeMeRecord(@Query("page") int page);

    /**
     * 拉黑
     */
    @POST("user/blacklist/{userId}")
    Observable<BaseData<Object>> black(@Path("userId") long id);

    /**
     * 拉黑列表
     */
    @GET("user/blacklist?pageCount=20")
    Observable<BasePageData<Attention>> blackList(@Query("page") int page);

    /**
     * 取消拉黑
     */
    @PUT("user/blacklist/{userId}")
    Observable<BaseData<Object>> cancelBlack(@Path("userId") long id);

    /**
     * 设置是否是vip
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("user/setting/vip")
    Observable<BaseData<Object>> vipSet(@Body RequestBody bodyString);

    /**
     * 更新地理位置
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @PUT("lbs/user/location/update")
    Observable<BaseData<Object>> updateLocation(@Body RequestBody bodyString);

    /**
     * 附近的人
     */
    @GET("user/nearby?pageSize=20")
    Observable<BasePageData<Nearby>> nearbyList(@Query("page") int page, @Query("lat") Double lat, @Query("lnt") Double lng, @QueryMap HashMap<String, Object> bodyString);

    /**
     * 推送通讯录
     */
    @Headers({"Content-Type: application/json;charset=UTF-8"})
    @POST("user/contact")
    Observable<BaseData<Object>> pushContacts(@Body RequestBody bodyString);

}
