/*
 * Declares parameterless lookups for the Android app version and for dictionary data such as
 * activity types, pictures, labels, skills and professions.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.bean.AppVersion;
import com.ixrania.hangout.bean.Category;
import com.ixrania.hangout.bean.EventType;
import com.ixrania.hangout.http.datamodule.BaseData;
import com.ixrania.hangout.http.datamodule.BasePageData;

import java.util.List;

import retrofit2.http.GET;

import rx.Observable;

/**
 * Each dictionary call has its type code fixed in the query string. eventTypes reads dict?type=
 * and returns a paged result, while the rest read dict/groupby/type?types= and return a list of
 * Category.
 */
public interface PublicService {

    /**
     * 请求APP版本
     */
    @GET("version/android")
    Observable<BaseData<AppVersion>> appVersion();

    /**
     * 请求活动类型
     */
    @GET("dict?type=194")
    Observable<BasePageData<EventType>> eventTypes();

    /**
     * 请求活动图片
     */
    @GET("dict/groupby/type?types=5")
    Observable<BaseData<List<Category>>> eventPics();

    /**
     * 请求个人标签
     */
    @GET("dict/groupby/type?types=11")
    Observable<BaseData<List<Category>>> personalLabels();

    /**
     * 请求技能标签
     */
    @GET("dict/groupby/type?types=12")
    Observable<BaseData<List<Category>>> personalSkills();

    /**
     * 请求职业列表
     */
    @GET("dict/groupby/type?types=2")
    Observable<BaseData<List<Category>>> professionList();

}
