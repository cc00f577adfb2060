/*
 * Shows a bottom-anchored share sheet that shares the ShareInfo passed by start to WeChat chat or
 * WeChat moments. initData reads the ShareInfo back from the intent, and each share button calls
 * share with its platform. share only builds a web-page share (link, title, resized thumbnail,
 * description) when shareType is 2. It hands that share to ShareAction with its own logging
 * listener, not the activity.
 */
package com.ixrania.hangout.ui.act;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.ixrania.hangout.R;
import com.ixrania.hangout.base.BaseActivity;
import com.ixrania.hangout.bean_local.ShareInfo;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.util.XLog;
import com.ixrania.hangout.util.XToast;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

/**
 * 分享弹框
 */
public class ShareDialogActivity extends BaseActivity implements UMShareListener {

    private ShareInfo mShareInfo;
    private static final String TAG = "ShareDialogActivity";


    /**
     * The ShareInfo goes under "data", which initData reads with getSerializableExtra, so the key
     * and the serializable form must stay matched.
     */
    public static void start(Context context, ShareInfo info, int mode) {
        Intent starter = new Intent(context, ShareDialogActivity.class);
        starter.putExtra("data", info);
        starter.putExtra("mode", mode);
        context.startActivity(starter);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.act_share_dialog;
    }

    @Override
    protected void initView() {
        // The window is made screen-wide and pinned to the bottom so the dialog-style activity
        // shows as a bottom sheet.
        getWindow().getAttributes().width = DensityUtil.getScreenWidth(this);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        registerOnClickListener(R.id.iv_close);
        registerOnClickListener(R.id.container_circle);
        registerOnClickListener(R.id.container_friend);
    }

    @Override
    protected void initData() {
        // mShareInfo is only assigned here; share reads shareType from it with no null check, so
        // starting without "data" fails on the first share click.
        mShareInfo = (ShareInfo) getIntent().getSerializableExtra("data");
        XLog.showLog(JSON.toJSONString(mShareInfo));
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The two containers differ only in platform: container_circle shares to WEIXIN_CIRCLE
        // (moments) and container_friend to WEIXIN (chat).
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.container_circle:
                share(SHARE_MEDIA.WEIXIN_CIRCLE);

                break;
            case R.id.container_friend:
                share(SHARE_MEDIA.WEIXIN);

                break;
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    /**
     * Of the activity's own listener callbacks only cancel does anything, showing a toast.
     */
    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        XToast.showShort(R.string.share_cancel);
    }


    /**
     * A null platform is ignored, and any shareType other than 2 matches no case, so nothing is
     * shared and no feedback is shown.
     */
    public void share(SHARE_MEDIA shareMedia){
        if(shareMedia!=null){
            switch (mShareInfo.shareType) {
                // 网页分享
                case 2:
                    // The thumbnail is the image URL after AliOOSImageUtil.resizeZoom with 200, so
                    // a smaller image is fetched for the preview.
                    UMImage image = new UMImage(ShareDialogActivity.this, AliOOSImageUtil.resizeZoom(mShareInfo.imgUrl,200));
                    UMWeb web = new UMWeb(mShareInfo.linkUrl);
                    web.setTitle(mShareInfo.title);
                    web.setThumb(image);
                    web.setDescription(mShareInfo.shortDesc);
                    // The callback is a new anonymous listener that only logs, so the activity's
                    // onCancel toast does not fire for shares started here.
                    new ShareAction(ShareDialogActivity.this).withMedia(web).setPlatform(shareMedia).setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA share_media) {
                            Log.d(TAG, "onStart: ");
                        }

                        @Override
                        public void onResult(SHARE_MEDIA share_media) {
                            Log.d(TAG, "onResult: ");
                        }

                        @Override
                        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                            Log.d(TAG, "onError: "+throwable.getMessage());
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA share_media) {
                            Log.d(TAG, "onCancel: "+share_media);
                        }
                    }).share();
                    break;
            }
        }
    }
}
