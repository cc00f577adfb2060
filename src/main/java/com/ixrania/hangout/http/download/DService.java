/*
 * Downloads a file to HangOut/hangout.apk on external storage and hands it to
 * XCommonUtil.installApk only if its signing certificates equal this app's. A download starts
 * either from onStartCommand or, when bound, from DSBinder.startDownload; both take the URL from
 * the intent's "data" extra and run loadFile. Progress percentages pass through callProgress to
 * the listener set on the binder. Success reports 100 before the service stops itself, failure
 * just stops it, and onDestroy cancels any call still running.
 */
package com.ixrania.hangout.http.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixrania.hangout.api.Apis;
import com.ixrania.hangout.util.XCommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;

public class DService extends Service {

    /**
     * The call in flight, kept so onDestroy can cancel it; each loadFile replaces it.
     */
    private Call<ResponseBody> responseBodyCall;
    private String downloadUrl;
    /**
     * One builder reused across calls; each loadFile sets the base URL and a fresh client on it
     * again.
     */
    private Retrofit.Builder retrofit;
    private DSBinder binder;

    private String destFileDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "HangOut";//保存到本地的文件目录
    private String destFileName = "hangout.apk";
    private NotificationManager notificationManager;
    private Notification.Builder builder;

    public DService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients supply the URL here instead of through onStartCommand; startDownload later
        // reads this field.
        downloadUrl = intent.getStringExtra("data");
        // Created once and reused, so every bound client shares one listener slot.
        if (binder == null) {
            binder = new DSBinder();
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        downloadUrl = intent.getStringExtra("data");
        loadFile();
        // Restarted after a kill with its intent again (never a null one), so the download starts over.
        return START_REDELIVER_INTENT;
    }

    private void loadFile() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder();
        }
        responseBodyCall = retrofit.baseUrl(Apis.getBaseUrl())
                .client(initClient())
                .build()
                .create(DownloadService.class)
                .loadFile(downloadUrl);

        responseBodyCall.enqueue(new FileCallback(destFileDir, destFileName) {
            @Override
            public void onSuccess(File file) {
                callProgress(100);//宣告結束
                // Install only when the download yielded a file whose certificates match this
                // app's.
                if (file != null && hasSameSignature(file)) {
                    XCommonUtil.installApk(DService.this, file);
                }
                stopSelf();
            }

            @Override
            public void onLoading(long progress, long total) {
                // Multiplying before dividing keeps precision in long arithmetic: 512 of 2048
                // bytes gives 51200 / 2048 = 25.
                int p = (int) (progress * 100 / total);
                callProgress(p);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Failure only stops the service; no value reaches the listener.
                stopSelf();
            }
        });
    }

    private boolean hasSameSignature(File file) {
        try {
            PackageManager pm = getPackageManager();
            // Reads certificates from the downloaded archive without installing it.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing or empty certificate sets on either side count as a mismatch, so such a file
            // is not installed.
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || own.signatures == null || own.signatures.length == 0) {
                return false;
            }
            // Arrays.equals compares element by element, so both sides must list the same
            // signatures in the same order.
            return Arrays.equals(archive.signatures, own.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // Not finding this app's own package also counts as a mismatch.
            return false;
        }
    }

    private void callProgress(int p) {
        // Progress is dropped when nothing is bound or no listener is set, as in a download
        // started by onStartCommand alone.
        if (binder != null && binder.listener != null) {
            binder.listener.onProgressUpdate(p);
        }
    }

    private OkHttpClient initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        // A network interceptor wraps each response body in FileResponseBody before it reaches the
        // call's callback.
        builder.networkInterceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new FileResponseBody(originalResponse))
                        .build();
            }
        });
        return builder.build();
    }

    public interface OnDownloadListener {
        void onProgressUpdate(int p);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        super.unbindService(conn);
    }

    @Override
    public void onDestroy() {
        // Cancelling lets a destroyed service abandon a download still in progress.
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }
        super.onDestroy();
    }

    /**
     * Inner class, so startDownload runs the enclosing service's loadFile with the URL stored by
     * onBind.
     */
    public class DSBinder extends Binder {

        private OnDownloadListener listener;

        /**
         * Set before startDownload, as DownloadActivity does, so early progress values are not
         * dropped.
         */
        public void setListener(OnDownloadListener listener) {
            this.listener = listener;
        }

        public void startDownload() {
            loadFile();
        }
    }
}
