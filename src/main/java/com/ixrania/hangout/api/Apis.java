package com.ixrania.hangout.api;

public class Apis {

    /**
     * 在线环境域名
     */
    public static final String ONLINE_HOST = "https://www.app-service.example/v2-api/";
    /**
     * 离线测试环境域名
     */
    public static final String OFFLINE_HOST = "http://beta.api.app-service.example";
    /**
     * 主机
     */
    private static final String HOST = ONLINE_HOST;

    /**
     * 获取请求地址
     */
    public static String getBaseUrl() {
        // The hangout.api setting points the app at another server (a local one for runs and tests).
        return System.getProperty("hangout.api", HOST);
    }
}
