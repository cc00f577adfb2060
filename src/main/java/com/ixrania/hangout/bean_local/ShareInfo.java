package com.ixrania.hangout.bean_local;

import java.io.Serializable;

/**
 * What to share. shareType 2 = a web page.
 */
public class ShareInfo implements Serializable {
    public int shareType;
    public String imgUrl;
    public String linkUrl;
    public String title;
    public String shortDesc;

    public ShareInfo(int shareType) {
        this.shareType = shareType;
    }
}
