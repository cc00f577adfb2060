/*
 * Glide transformation that circle-crops like GlideCircleTransform and draws a ring of a given
 * colour, with the ring width given in dp. Width and colour take part in the cache key, equality
 * and hash, so differently bordered requests do not share cached bitmaps.
 */
package com.ixrania.hangout.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.Target;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Circle crop with a coloured ring; the width is in dp.
 */
public class GlideCircleTransformWithBorder extends BitmapTransformation {
    private static final String ID = "com.ixrania.hangout.image.GlideCircleTransformWithBorder";
    private final int mBorderWidth;
    private final int mBorderColor;

    public GlideCircleTransformWithBorder(int borderWidth, int borderColor) {
        mBorderWidth = borderWidth;
        mBorderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The ring is drawn in the source's pixels; scale the dp width so it looks the same at the
        // size shown.
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        float px = mBorderWidth * Resources.getSystem().getDisplayMetrics().density;
        int out = Math.min(outWidth, outHeight);
        // Example: 2 dp at density 3 is 6 px; a 600 px source shown at 300 px gives 6 * 600 / 300
        // = 12 px in the source, which scales back to 6 px on screen. SIZE_ORIGINAL or a
        // non-positive size leaves the width unscaled.
        if (out > 0 && out != Target.SIZE_ORIGINAL) px = px * size / out;
        return GlideCircleTransform.circle(pool, toTransform, px, mBorderColor);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The comma keeps pairs such as width 1 with colour 23 apart from width 12 with colour 3.
        messageDigest.update((ID + mBorderWidth + "," + mBorderColor).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransformWithBorder && ((GlideCircleTransformWithBorder) o).mBorderWidth == mBorderWidth
                && ((GlideCircleTransformWithBorder) o).mBorderColor == mBorderColor;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + 31 * mBorderWidth + mBorderColor;
    }
}
