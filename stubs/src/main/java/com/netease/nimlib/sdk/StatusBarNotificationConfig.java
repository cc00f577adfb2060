// Stand-in for NetEase IM SDK: StatusBarNotificationConfig (kept as two flags).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public boolean ring = true;
    public boolean vibrate = true;
}
