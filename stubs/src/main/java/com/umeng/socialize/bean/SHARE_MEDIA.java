// Stand-in for Umeng share: SHARE_MEDIA (the WeChat targets the app shares to).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
