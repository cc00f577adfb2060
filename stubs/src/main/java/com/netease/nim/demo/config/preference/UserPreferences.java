// Stand-in for the NetEase IM demo: UserPreferences (notification settings, in SharedPreferences).
package com.netease.nim.demo.config.preference;

import android.content.SharedPreferences;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class UserPreferences {
    private static final String KEY_NOTIFY_TOGGLE = "notify_toggle";
    private static final String KEY_STATUS_SET = "status_config";
    private static final String KEY_RING = "status_ring";
    private static final String KEY_VIBRATE = "status_vibrate";

    public static boolean getNotificationToggle() {
        return Preferences.prefs().getBoolean(KEY_NOTIFY_TOGGLE, true);
    }

    /** The saved config, or null when none was saved. */
    public static StatusBarNotificationConfig getStatusConfig() {
        SharedPreferences p = Preferences.prefs();
        if (!p.getBoolean(KEY_STATUS_SET, false)) return null;
        StatusBarNotificationConfig c = new StatusBarNotificationConfig();
        c.ring = p.getBoolean(KEY_RING, true);
        c.vibrate = p.getBoolean(KEY_VIBRATE, true);
        return c;
    }

    public static void setStatusConfig(StatusBarNotificationConfig c) {
        if (c == null) {
            Preferences.prefs().edit().remove(KEY_STATUS_SET).apply();
            return;
        }
        Preferences.prefs().edit().putBoolean(KEY_STATUS_SET, true).putBoolean(KEY_RING, c.ring)
                .putBoolean(KEY_VIBRATE, c.vibrate).apply();
    }
}
