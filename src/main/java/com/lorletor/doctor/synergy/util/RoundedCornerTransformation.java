/*
 * Glide transformation that redraws a bitmap with rounded corners at its original size, ignoring
 * the requested output size. The source is painted through a clamped BitmapShader onto a pooled or
 * newly created ARGB_8888 bitmap.
 */
package com.lorletor.doctor.synergy.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundedCornerTransformation extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

    /**
     * Static, so all instances share it and each constructor call overwrites it; 2 dp at density
     * 3.0 gives 6 pixels.
     */
    private static float radius = 0f;

    /**
     * @param context
     * @param rx corner radius in dp, stored in pixels
     */
    public RoundedCornerTransformation(Context context, int rx) {
        super(context);
        radius = rx * Resources.getSystem().getDisplayMetrics().density;
    }

    private static Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap result = pool.get(
                source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        // The pool may have no bitmap of this size, so a new one is created.
        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return result;
    }

    @Override
    protected Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        return roundBitmap(pool, bitmap);
    }

    @Override
    public String getId() {
        // Includes the rounded radius in the cache key, so images rounded with different radii are
        // cached apart.
        return getClass().getName() + Math.round(radius);
    }

}
