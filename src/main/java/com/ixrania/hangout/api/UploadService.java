/*
 * Declares multipart uploads of images and audio, each returning the server's reply data as a
 * String.
 */
package com.ixrania.hangout.api;

import com.ixrania.hangout.http.datamodule.BaseData;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface UploadService {

    /**
     * Retrofit percent-encodes the path value, so a slash in it becomes %2F rather than a new path
     * segment.
     */
    @Multipart
    @POST("files/image/{path}")
    Observable<BaseData<String>> image(@Path("path") String path, @Part MultipartBody.Part file);

    /**
     * @param file
     * @param type（1 ：发布活动封面、上传图片数量较多建议压缩该字段处理，原图适用与头像类单张上传类型）
     * @return
     */
    @Multipart
    @POST("common/images")
    Observable<BaseData<String>> uploadImage(@Part MultipartBody.Part file, @Query("type") String type);

    @Multipart
    @POST("common/audios")
    Observable<BaseData<String>> uploadAudio(@Part MultipartBody.Part file);

}
