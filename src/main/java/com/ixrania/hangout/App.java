/*
 * Keeps a static reference to the application and, at process start, sets up the preferences
 * helper, the IM demo cache context, the WeChat app id for Umeng sharing, and the image loader's
 * placeholder, error and avatar drawables.
 */
package com.ixrania.hangout;

import android.app.Application;

import com.netease.nim.demo.DemoCache;
import com.umeng.socialize.PlatformConfig;

import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.wxapi.WXUtil;
import com.ixrania.hangout.util.PreferenceUtil;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the helpers below, so App.getInstance() is non-null for anything they touch.
        instance = this;
        PreferenceUtil.init(this);
        DemoCache.setContext(this);
        PlatformConfig.setWeixin(WXUtil.APP_ID, null);
        ImageUtil.init(R.drawable.img_placeholder, R.drawable.img_error, R.drawable.img_default_avatar);
    }
}
