/*
 * Banner loader that inflates banner_black_shape_bottom for each page and loads the picture into
 * its iv_banner view, from an Event.ActivityPics picUrl or a String URL, without resizing the URL.
 */
package com.ixrania.hangout.image;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoaderInterface;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Event;

public class BlackShadeImageLoader implements ImageLoaderInterface<View> {
    @Override
    public void displayImage(Context context, Object path, View view) {
        // The view must be one built by createImageView, since that layout is the one holding
        // iv_banner.
        ImageView banner = view.findViewById(R.id.iv_banner);
        if (path instanceof Event.ActivityPics) {
            Event.ActivityPics item = (Event.ActivityPics) path;
            ImageUtil.setCommonImage(context, item.picUrl,banner);
        } else {
            ImageUtil.setCommonImage(context, (String) path, banner);
        }
    }

    @Override
    public View createImageView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.banner_black_shape_bottom, null);
    }

}
