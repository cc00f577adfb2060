/*
 * Serializable app update record with public fields only: an integer version, plus text for the
 * download, notes, platform and image.
 */
package com.ixrania.hangout.bean;

import java.io.Serializable;

public class AppVersion implements Serializable {

    /**
     * 升级包下载地址
     */
    public String url;
    /**
     * 升级的最新版本号
     */
    public int version;
    /**
     * 更新内容描述
     */
    public String content;
    /**
     * 发布平台
     */
    public String platform;
    /**
     * 版本描述快照，宣传图片
     */
    public String image;

}
