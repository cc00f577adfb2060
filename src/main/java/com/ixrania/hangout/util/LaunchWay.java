package com.ixrania.hangout.util;

import android.content.Context;
import android.text.TextUtils;

import com.ixrania.hangout.ui.MainActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

/**
 * Ways out of a screen that several screens share.
 */
public class LaunchWay {

    /**
     * Opens the one-to-one chat with the IM account; nothing when it is empty.
     */
    public static void startChatActivity(Context context, String imAccount) {
        if (TextUtils.isEmpty(imAccount)) return;
        NimUIKit.startP2PSession(context, imAccount);
    }

    /**
     * Logs out (login, IM) and goes back to the login screen. The caller finishes itself.
     */
    public static void logout(Context context) {
        MainActivity.logout(context, false);
        NIMClient.getService(AuthService.class).logout();
    }
}
