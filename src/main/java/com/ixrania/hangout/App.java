package com.ixrania.hangout;

import android.app.Application;

import com.ixrania.hangout.image.ImageUtil;
import com.ixrania.hangout.util.PreferenceUtil;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        PreferenceUtil.init(this);
        ImageUtil.init(R.drawable.img_placeholder, R.drawable.img_error, R.drawable.img_default_avatar);
    }
}
