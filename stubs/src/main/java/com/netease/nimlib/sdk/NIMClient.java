// Stand-in for NetEase IM SDK: NIMClient (no IM server can be had; the session is kept locally).
package com.netease.nimlib.sdk;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.auth.AuthService;

public class NIMClient {
    private static boolean notification = true;
    private static StatusBarNotificationConfig statusConfig;

    private static final AuthService AUTH = new AuthService() {
        @Override
        public int getKickedClientType() {
            return 0; // no other client signs in to a local session
        }

        @Override
        public void logout() {
            NimUIKit.setAccount(null);
        }
    };

    public static <T> T getService(Class<T> cls) {
        return cls == AuthService.class ? cls.cast(AUTH) : null;
    }

    public static void toggleNotification(boolean on) {
        notification = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        statusConfig = config;
    }
}
