/*
 * Banner image loader that shows either an Event.ActivityPics item's picUrl as given or a String
 * URL rewritten by AliOOSImageUtil, using a caller-chosen size or the banner default.
 */
package com.ixrania.hangout.image;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

public class BannerLoader extends ImageLoader {

    private int mImgSize;

    public BannerLoader() {
    }

    public BannerLoader(int imgSize) {
        mImgSize = imgSize;
    }

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path instanceof Event.ActivityPics) {
            Event.ActivityPics item = (Event.ActivityPics) path;
            ImageUtil.setCommonImage(context, item.picUrl, imageView);
        } else {
            // A zero size, as from the no-argument constructor, selects resizeZoomBanner; a path
            // of any other type fails the cast.
            ImageUtil.setCommonImage(context, mImgSize > 0 ? AliOOSImageUtil.resizeZoom((String) path, mImgSize) : AliOOSImageUtil.resizeZoomBanner((String) path), imageView);
        }
    }
}
