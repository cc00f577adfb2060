/*
 * Glide transformation that cuts a centred region of the source matching the target's aspect
 * ratio, then draws it with rounded corners, squaring any corner whose except flag is true. The
 * radius, given in target pixels, is scaled to the cropped bitmap. The output bitmap comes from
 * Glide's BitmapPool when one of that size is free. The disk cache key covers all four flags and
 * the radius, so differently shaped outputs are cached apart.
 */
package com.ixrania.hangout.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class GlidePartRoundTransform implements Transformation<Bitmap> {


    private BitmapPool mBitmapPool;

    /**
     * True means that corner stays square; false means it is rounded.
     */
    private boolean exceptLeftTop;
    private boolean exceptRightTop;
    private boolean exceptLeftBottom;
    private boolean exceptRightBotoom;
    private float radius;

    public GlidePartRoundTransform(Context context, boolean exceptLeftTop, boolean exceptRightTop, boolean exceptLeftBottom, boolean exceptRightBotoom, float radius) {
        this.exceptLeftTop = exceptLeftTop;
        this.exceptRightTop = exceptRightTop;
        this.exceptLeftBottom = exceptLeftBottom;
        this.exceptRightBotoom = exceptRightBotoom;
        mBitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }


    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // CHARSET is Glide's Key charset; two instances with equal flags and radius produce the
        // same key.
        messageDigest.update((getClass().getName() + exceptLeftTop + exceptRightTop + exceptLeftBottom + exceptRightBotoom + radius).getBytes(CHARSET));
    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int finalWidth, finalHeight;
        // Wider target: keep the source width and derive the height, e.g. source 1200x900 for
        // 400x200 gives 1200x600.
        if (outWidth > outHeight) {
            float f_w_h = (float) outHeight / outWidth;
            finalWidth = source.getWidth();
            finalHeight = (int) (source.getWidth() * f_w_h);
            // Too tall for the source: keep the full height instead, e.g. source 1000x500 for
            // 300x200 gives 750x500.
            if (finalHeight > source.getHeight()) {
                float f_h_w = (float) outWidth / outHeight;
                finalHeight = source.getHeight();
                finalWidth = (int) (source.getHeight() * f_h_w);
            }
        } else if (outWidth < outHeight) {
            // Taller target: keep the height, e.g. source 600x1000 for 100x300 gives 333x1000,
            // switching to the width only if that width overflows.
            float f_h_w = (float) outWidth / outHeight;
            finalHeight = source.getHeight();
            finalWidth = (int) (source.getHeight() * f_h_w);
            if (finalWidth > source.getWidth()) {
                float f_w_h = (float) outHeight / outWidth;
                finalWidth = source.getWidth();
                finalHeight = (int) (source.getWidth() * f_w_h);
            }
        } else {
            // Square target: use the shorter source side, e.g. 800x600 gives 600x600.
            finalHeight = Math.min(source.getWidth(), source.getHeight());
            finalWidth = finalHeight;
        }
        // Scales the radius from target pixels to this bitmap's pixels, e.g. 10 at outHeight 200
        // with finalHeight 666 becomes about 33. The field keeps the target radius for later calls.
        float radius = this.radius * (float) finalHeight / outHeight;
        // Reuses a pooled bitmap of this size and config when one is free, otherwise allocates
        // one.
        Bitmap outBitmap = mBitmapPool.get(finalWidth, finalHeight, Bitmap.Config.ARGB_4444);
        if (outBitmap == null) {
            outBitmap = Bitmap.createBitmap(finalWidth, finalHeight, Bitmap.Config.ARGB_4444);
        }
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        // Half the unused margin on each side centres the crop, e.g. (1000 - 750) / 2 = 125 px
        // from the left.
        int offsetX = (source.getWidth() - finalWidth) / 2;
        int offsetY = (source.getHeight() - finalHeight) / 2;
        if (offsetX != 0 || offsetY != 0) {
            Matrix matrix = new Matrix();
            // Shifting the shader left and up makes canvas point (0,0) sample source point
            // (offsetX, offsetY).
            matrix.setTranslate(-offsetX, -offsetY);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
        // Rounds all four corners first; the rectangles below repaint the excepted corners as full
        // squares.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        if (exceptLeftTop) {
            // A radius-sized square from the same shader covers the rounded cutout, restoring a
            // sharp corner.
            canvas.drawRect(0, 0, radius, radius, paint);
        }
        if (exceptRightTop) {
            canvas.drawRect(canvas.getWidth() - radius, 0, canvas.getWidth(), radius, paint);
        }
        if (exceptLeftBottom) {
            canvas.drawRect(0f, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
        }
        if (exceptRightBotoom) {
            canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius, canvas.getWidth(), canvas.getHeight(), paint);
        }
        // Wrapping it with the pool lets Glide return the bitmap there when the resource is
        // released.
        return BitmapResource.obtain(outBitmap, mBitmapPool);
    }


}
