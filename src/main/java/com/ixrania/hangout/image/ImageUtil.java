/*
 * Static helpers that load images into ImageViews with Glide, each fixing a combination of crop,
 * rounding, circle or border transforms and whether animation is suppressed. Radii given in dp are
 * converted with DensityUtil.dip2px before reaching a transform. Avatar loading sizes the URL
 * through AliOOSImageUtil from the view's current height. The two preview methods turn image lists
 * into LocalMedia entries and open PictureSelector's external preview.
 */
package com.ixrania.hangout.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.ixrania.hangout.R;
import com.ixrania.hangout.bean.Event;
import com.ixrania.hangout.util.DensityUtil;
import com.ixrania.hangout.xlibrary.util.AliOOSImageUtil;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ImageUtil {

    private static int PLACEHOLDER_IMG = -1;
    private static int ERROR_IMG = -1;
    private static final int DEFAULT_RADIUS = 5;
    private static int CIRCLEHEADER_IMG = R.drawable.icon_avatar_hold;

    //初始化占位图
    public static void init(int placeholder_img, int error_img, int defaultAvatar) {
        // Overwrites the three static ids for the whole process; a later call replaces earlier
        // values.
        PLACEHOLDER_IMG = placeholder_img;
        ERROR_IMG = error_img;
        CIRCLEHEADER_IMG = defaultAvatar;
    }

    /**
     * 普通Image设置
     */
    public static void setCommonImage(Context context, String url, ImageView iv) {
        // dontAnimate shows the loaded image at once with no fade.
        Glide.with(context).load(url).apply(new RequestOptions().dontAnimate()).into(iv);
    }

    /**
     * 普通Image设置
     */
    public static void setCommonImage(Fragment fragment, String url, ImageView iv) {
        Glide.with(fragment).load(url).apply(new RequestOptions().dontAnimate()).into(iv);
    }

    /**
     * 普通Image设置
     */
    public static void setCommonImage(Context context, int resId, ImageView iv) {
        // Resource ids get centerCrop here, unlike the URL overloads.
        Glide.with(context).load(resId).apply(new RequestOptions().centerCrop().dontAnimate()).into(iv);
    }

    /**
     * 可设置圆角弧度的ImageView
     */
    public static void setCommonRadiusImage(Context context, String url, ImageView iv) {
        // MultiTransformation applies in order: the crop fills the target first, then corners of 5
        // dp are rounded with no margin.
        MultiTransformation transformation = new MultiTransformation(
                new CenterCrop(),
                new RoundedCornersTransformation(
                        DensityUtil.dip2px(context, DEFAULT_RADIUS), 0));
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation).dontAnimate())
                .into(iv);
    }

    /**
     * 可设置圆角弧度的ImageView
     */
    public static void setCircleImage(Context context, String url, ImageView iv, int radius) {
        // Despite the name, this rounds corners by the given dp radius instead of making a circle.
        MultiTransformation transformation = new MultiTransformation(
                new CenterCrop(),
                new RoundedCornersTransformation(
                        DensityUtil.dip2px(context, radius), 0));
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation).dontAnimate())
                .into(iv);
    }

    /**
     * 正圆图
     */
    public static void setCircleImage(Context context, String url, ImageView iv) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform()))
                .into(iv);

    }

    public static void setCircleAvatarImage(Context context, String url, ImageView iv) {
        // Height is 0 before the view is laid out, which falls back to resizeZoomAvatar.
        int size = iv.getHeight();
        String s = size > 0 ? AliOOSImageUtil.resizeZoom(url, size) : AliOOSImageUtil.resizeZoomAvatar(url);
        Glide.with(context)
                .load(s)
                .apply(new RequestOptions()
                        .transform(new GlideCircleTransform())
                        .placeholder(R.drawable.icon_avatar_hold))
                .into(iv);

    }


    public static void setPartCircleImage(Context context, String url, ImageView iv) {
        // Flags false, false, true, true round the two top corners and leave the bottom ones
        // square; with no CenterCrop, the transform's own centred crop does the fitting.
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(new GlidePartRoundTransform(context, false, false, true, true, DensityUtil.dip2px(context, DEFAULT_RADIUS))))
                .into(iv);
    }

    public static void setPartCircleImage(Context context, String url, ImageView iv, float radius) {
        GlidePartRoundTransform glidePartRoundTransform = new GlidePartRoundTransform(context, false, false, true, true, DensityUtil.dip2px(context, radius));
        // CenterCrop runs first, so the part-round transform gets a bitmap already at target size,
        // finds no margin to crop and uses the radius unscaled.
        MultiTransformation transformation = new MultiTransformation(new CenterCrop(), glidePartRoundTransform);
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(iv);
    }

    /**
     * 正圆图（带白色边框）
     */
    public static void setCircleBorderImage(Context context, String url, ImageView iv) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .centerCrop()
                        .transform(new GlideCircleTransformWithBorder(2, Color.WHITE))
                        .dontAnimate())
                .into(iv);
    }

    public static void setCircleBorderImage(Context context, int res, ImageView iv) {
        Glide.with(context)
                .load(res)
                .apply(new RequestOptions()
                        .centerCrop()
                        .transform(new GlideCircleTransformWithBorder(2, Color.WHITE))
                        .dontAnimate())
                .into(iv);
    }

    public static void bigImagePreview(Activity context, int position, List<Event.ActivityPics> list) {
        List<LocalMedia> datas = null;
        // Null or empty input returns without opening any preview.
        if (list != null && list.size() > 0) {
            datas = new ArrayList<>();
            for (Event.ActivityPics item : list) {
                LocalMedia localMedia = new LocalMedia();
                // Only picUrl is copied; position is passed unchanged as the starting item.
                localMedia.setPath(item.picUrl);
                datas.add(localMedia);
            }
        }

        if (datas == null || datas.size() == 0) {
            return;
        }

        PictureSelector.create(context)
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(position, datas);
    }

    /**
     * Same flow as bigImagePreview, for plain path or URL strings.
     */
    public static void imagePreview(Activity context, int position, List<String> list) {
        List<LocalMedia> datas = null;
        if (list != null && list.size() > 0) {
            datas = new ArrayList<>();
            for (String item : list) {
                LocalMedia localMedia = new LocalMedia();
                localMedia.setPath(item);
                datas.add(localMedia);
            }
        }

        if (datas == null || datas.size() == 0) {
            return;
        }

        PictureSelector.create(context)
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(position, datas);
    }
}
