/*
 * Screen that shows download progress for a URL passed through start. initData binds to DService
 * with the same "data" extra, and on connection sets a listener feeding setDownloadProgress before
 * asking the binder to start. Each percentage updates the bar and the label; reaching 100 unbinds
 * and closes the screen.
 */
package com.ixrania.hangout.http.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.util.DensityUtil;

public class DownloadActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView mTvProgress;
    private String downloadUrl;
    private ServiceConnection connection;

    /**
     * The URL travels as the "data" extra, which initData reads and forwards to the service.
     */
    public static void start(Context context, String data) {
        Intent starter = new Intent(context, DownloadActivity.class);
        starter.putExtra("data", data);
        context.startActivity(starter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_download;
    }

    @Override
    protected void initView() {
        progressBar = findViewById(R.id.progressBar);
        mTvProgress = findViewById(R.id.tv_progress);
        // Window width is 68% of the screen, e.g. 1080 px becomes 734 px after truncation.
        getWindow().getAttributes().width = (int) (DensityUtil.getScreenWidth(this) * 0.68);
        // Touches outside the window do not close the screen.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected void initData() {
        downloadUrl = getIntent().getStringExtra("data");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                DService.DSBinder binder = (DService.DSBinder) service;
                // The listener is set before startDownload so the first percentages are not
                // dropped by DService.callProgress.
                binder.setListener(new DService.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(int p) {
                        setDownloadProgress(p);
                    }
                });
                binder.startDownload();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };
        // BIND_AUTO_CREATE creates the service if needed; the extra reaches DService.onBind as the
        // URL.
        bindService(new Intent(this, DService.class).putExtra("data", downloadUrl), connection, BIND_AUTO_CREATE);
    }


    public void setDownloadProgress(int progress) {
        progressBar.setProgress(progress);
        // Shows e.g. 42 as "42%".
        mTvProgress.setText(String.valueOf(progress) + "%");
        // 100 comes from the last chunk and again from onSuccess: only the first unbinds (a second
        // unbind throws) and closes this screen.
        if (progress >= 100 && !isFinishing()) {
            unbindService(connection);
            connection = null;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Closed before 100 (back, or destroyed): the binding still held is released here.
        if (connection != null) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
