/*
 * Clips a network image to the shape of a nine-patch mask. On each real size change the mask is
 * stretched to the view size and rendered once into an offscreen ARGB bitmap. onDraw then draws
 * the image into a separate layer and composites that bitmap over it with DST_IN, so image pixels
 * survive only where the mask is opaque. Until a non-zero size arrives, maskedBitmap is null and
 * onDraw draws nothing at all.
 */
package com.talbetix.imchat.chatview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;

import com.talbetix.imchat.R;

/**
 * 借助xml中drawable的nine-patch特性，将ImageView改成圆角矩形，同时使其尖角区域只显示图片
 */
public class ChatImageView extends NetworkImageView {

    private NinePatchDrawable maskDrawable;
    private Paint paint;
    private Bitmap maskedBitmap;
    private int viewWidth;
    private int viewHeight;

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // Runs before any size is known, so maskedBitmap is still null here and only the drawable
        // is stored, with no rebuild.
        setMaskResource(R.drawable.bg_chat_bubble_right);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // DST_IN keeps the already drawn image and scales it by the mask's alpha, so transparent
        // mask areas erase the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskedBitmap != null) {
            // The offscreen layer confines DST_IN to the image pixels; without it the mask would
            // also erase whatever is behind the view.
            int layerId = canvas.saveLayerAlpha(0, 0, viewWidth, viewHeight,
                            250, Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);
            super.onDraw(canvas);
            canvas.drawBitmap(maskedBitmap, 0, 0, paint);
            canvas.restoreToCount(layerId);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Zero sizes are skipped because a bitmap cannot be created with a zero dimension;
        // setMaskResource forces a rebuild by passing 0,0 as the old size.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {// 如果值发生变化

            viewWidth = w;
            viewHeight = h;

            maskedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cacheCanvas = new Canvas(maskedBitmap);
            PaintFlagsDrawFilter paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                            | Paint.FILTER_BITMAP_FLAG);
            cacheCanvas.setDrawFilter(paintFlagsDrawFilter);

            maskDrawable.setBounds(0, 0, w,
                    h);
            maskDrawable.draw(cacheCanvas);
        }

    }

    /**
     * 设置蒙板
     * @param id 蒙板id，要求drawable中NinePatchDrawable类型
     */
    public void setMaskResource(int id) {
        try {
            this.maskDrawable = (NinePatchDrawable) getResources()
                    .getDrawable(id);
            // Once laid out, the mask bitmap is rebuilt from the new mask at the same size.
            if (maskedBitmap != null) {
                onSizeChanged(viewWidth, viewHeight, 0, 0);
                invalidate();
            }
        } catch (Exception e) {
            // The cast runs before the assignment, so a resource that is not a NinePatchDrawable
            // leaves the previous mask in place.
            e.printStackTrace();
        }
    }
}
