package com.ixrania.hangout.xlibrary.util;

/**
 * Adds OSS image-resize parameters to OSS image URLs; every other URL (local files, other hosts)
 * comes back unchanged.
 */
public class AliOOSImageUtil {

    public static String resizeZoom(String url, int sizePx) {
        if (url == null || !url.startsWith("http") || !url.contains(".aliyuncs.com") || url.contains("?")
                || sizePx <= 0) {
            return url;
        }
        return url + "?x-oss-process=image/resize,m_lfit,w_" + sizePx + ",h_" + sizePx;
    }

    public static String resizeZoomBanner(String url) {
        return resizeZoom(url, 750);
    }

    public static String resizeZoomAvatar(String url) {
        return resizeZoom(url, 200);
    }

    public static String resizeZoomItem(String url) {
        return resizeZoom(url, 300);
    }
}
