/*
 * Saves a Retrofit download response to destFileDir/destFileName on a new background thread, then
 * reports back through a main-looper Handler. onLoading is posted after each chunk when the length
 * is known, then onSuccess with the file, or onFailure with the error if saving threw. Subclasses
 * must implement onSuccess and onLoading; onFailure does nothing unless overridden, so network
 * failures and save errors then go unreported.
 */
package com.ixrania.hangout.http.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 下载回调: 把响应写入 destFileDir/destFileName, 在主线程报告进度与结果
 */
public abstract class FileCallback implements Callback<ResponseBody> {
    private final String destFileDir;
    private final String destFileName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onLoading(long progress, long total);

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        // Retrofit delivers callbacks on the Android main thread, so the blocking copy runs on a
        // thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = saveFile(response);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onFailure(call, e);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
    }

    private File saveFile(Response<ResponseBody> response) throws Exception {
        ResponseBody body = response.body();
        // An HTTP error status or a missing body becomes an exception carrying the status code,
        // which then reaches onFailure on the main thread.
        if (!response.isSuccessful() || body == null) {
            throw new Exception("下载失败: " + response.code());
        }
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength is -1 when the length is unknown; then no progress is posted at all, only
        // the final result.
        final long total = body.contentLength();
        long sum = 0;
        byte[] buf = new byte[8192];
        try (InputStream is = body.byteStream(); FileOutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                if (total > 0) {
                    // Copied into a final local so each posted callback sees the running total at
                    // its own chunk, e.g. 8192 then 16384 after two full reads of the buffer.
                    final long progress = sum;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onLoading(progress, total);
                        }
                    });
                }
            }
        }
        return file;
    }
}
