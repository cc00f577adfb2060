/*
 * Glide transformation that crops the centre square of a bitmap and clips it to a circle, ignoring
 * the requested output size. circle is shared with the bordered variant in the same package, which
 * adds a ring. Cache identity rests on a fixed ID string, so all instances are equal and share
 * cache entries.
 */
package com.ixrania.hangout.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Centre-crops the source to a square and clips it to a circle.
 */
public class GlideCircleTransform extends BitmapTransformation {
    private static final String ID = "com.ixrania.hangout.image.GlideCircleTransform";

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return circle(pool, toTransform, 0, 0);
    }

    /**
     * Circle of the source's shorter side, with a ring of borderPx in borderColor when borderPx > 0.
     */
    static Bitmap circle(BitmapPool pool, Bitmap source, float borderPx, int borderColor) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // The shader is shifted by half the excess on the longer side; e.g. a 300x200 source gives
        // size 200 and an offset of (-50, 0), so the middle square lands at the canvas origin.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        if (borderPx > 0) {
            Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
            ring.setStyle(Paint.Style.STROKE);
            ring.setStrokeWidth(borderPx);
            ring.setColor(borderColor);
            // A stroke is centred on its path, so radius r - borderPx/2 keeps the whole ring
            // inside the bitmap.
            canvas.drawCircle(r, r, r - borderPx / 2f, ring);
        }
        // Detaches the canvas from the pooled bitmap before the bitmap goes back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlideCircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
