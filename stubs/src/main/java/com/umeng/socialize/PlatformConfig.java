// Stand-in for Umeng share: PlatformConfig (the WeChat app id used for sharing).
package com.umeng.socialize;

public class PlatformConfig {
    static String weixinAppId;

    public static void setWeixin(String appId, String appSecret) {
        weixinAppId = appId;
    }
}
