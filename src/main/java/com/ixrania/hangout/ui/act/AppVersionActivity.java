/*
 * Shows a new-version notice. start passes an AppVersion as an extra, initData reads it back and
 * shows its text, the confirm button hands its download address to DownloadActivity, and both
 * buttons close the screen. onStart loads the top banner through a partial-rounding transform with
 * a 20 dp radius.
 */
package com.ixrania.hangout.ui.act;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.bean.AppVersion;
import com.ixrania.hangout.http.download.DownloadActivity;
import com.ixrania.hangout.image.GlidePartRoundTransform;
import com.ixrania.hangout.util.DensityUtil;

public class AppVersionActivity extends BaseActivity {
    private AppVersion mAppVersion;

    /**
     * The AppVersion travels as a serializable extra under the key "data", which initData reads
     * back with the same key.
     */
    public static void start(Context context, AppVersion appVersion) {
        Intent intent = new Intent(context, AppVersionActivity.class);
        intent.putExtra("data", appVersion);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_app_version;
    }

    @Override
    protected void initView() {
        registerOnClickListener(R.id.tv_confirm);
        registerOnClickListener(R.id.iv_close);
    }

    @Override
    protected void initData() {
        mAppVersion = (AppVersion) getIntent().getSerializableExtra("data");
        setText(R.id.tv_content, mAppVersion.content);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_confirm:
                // The null check guards only the download; the screen closes after confirm either
                // way.
                if (mAppVersion != null) {
                    DownloadActivity.start(this, mAppVersion.url);
                }
                finish();
                break;
            case R.id.iv_close:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the banner is loaded again when the screen returns to the
        // foreground; dip2px converts the 20 dp radius to pixels for this screen's density.
        Glide.with(this)
                .load(R.drawable.bg_new_version_top)
                .apply(RequestOptions.bitmapTransform(new GlidePartRoundTransform(this,
                        false,
                        false,
                        true,
                        true, DensityUtil.dip2px(this, 20))))
                .into(((ImageView) findViewById(R.id.iv_image)));
    }
}
