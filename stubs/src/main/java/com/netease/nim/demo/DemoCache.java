// Stand-in for the NetEase IM demo: DemoCache (app context, current account, default notification config).
package com.netease.nim.demo;

import android.app.ActivityThread;
import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class DemoCache {
    private static Context context;
    private static String account;

    public static void setContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** The context given to setContext, else the running application. */
    public static Context getContext() {
        return context != null ? context : ActivityThread.currentApplication();
    }

    public static void setAccount(String acc) {
        account = acc;
    }

    public static String getAccount() {
        return account;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return new StatusBarNotificationConfig();
    }
}
