package com.ixrania.hangout.http.download;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * An absolute URL passed to loadFile overrides the Retrofit base URL.
 */
public interface DownloadService {
    @GET
    Call<ResponseBody> loadFile(@Url String fileUrl);
}
