// Stand-in for Umeng share: ShareAction (hands a link card to WeChat through its open SDK).
package com.umeng.socialize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import java.io.ByteArrayOutputStream;

public class ShareAction {
    private static final int THUMB_MAX_BYTES = 32 * 1024;
    private final Activity activity;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** Loads the thumbnail (if any), then sends the card; a refusal by the WeChat SDK reaches the listener as onError. */
    public void share() {
        if (listener != null) listener.onStart(platform);
        String thumb = web == null || web.getThumbImage() == null ? null : web.getThumbImage().toUrl();
        if (thumb == null || thumb.isEmpty()) {
            send(null);
            return;
        }
        Glide.with(activity.getApplicationContext()).asBitmap().load(thumb).centerCrop().into(new CustomTarget<Bitmap>(120, 120) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                send(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                send(null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private void send(Bitmap thumb) {
        boolean sent;
        try {
            WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(web == null ? null : web.toUrl()));
            if (web != null) {
                msg.title = web.getTitle();
                msg.description = web.getDescription();
            }
            if (thumb != null) msg.thumbData = jpeg(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, PlatformConfig.weixinAppId);
            api.registerApp(PlatformConfig.weixinAppId);
            sent = api.sendReq(req);
        } catch (LinkageError e) {
            // the WeChat SDK's classes fail bytecode verification on a desktop JVM
            if (listener != null) listener.onError(platform, e);
            return;
        }
        if (listener == null) return;
        if (sent) listener.onResult(platform);
        else listener.onError(platform, new IllegalStateException("WeChat refused the share (not installed or not registered)"));
    }

    private static byte[] jpeg(Bitmap bm) {
        byte[] data = null;
        for (int q = 90; q >= 10; q -= 20) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, q, out);
            data = out.toByteArray();
            if (data.length <= THUMB_MAX_BYTES) return data;
        }
        return null;
    }
}
