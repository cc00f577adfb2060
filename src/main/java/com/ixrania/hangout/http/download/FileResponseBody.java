/*
 * Wraps the body of an OkHttp response and forwards content type, length and source to it
 * unchanged, with no progress tracking of its own; FileCallback reports progress as it writes.
 */
package com.ixrania.hangout.http.download;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * 下载响应体, 进度由 FileCallback 在写文件时报告
 */
public class FileResponseBody extends ResponseBody {
    private final ResponseBody responseBody;

    public FileResponseBody(Response originalResponse) {
        this.responseBody = originalResponse.body();
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        return responseBody.source();
    }
}
