/*
 * Draws its image as a chat bubble, a rounded rectangle with a small triangular arrow on the left
 * or right, by filling a path with a BitmapShader in place of ImageView's normal drawing. Each
 * setImage* override stores the drawable through super, rasterizes it to a bitmap, wraps it in a
 * shader and sets a center-crop matrix. onSizeChanged redoes the shader and matrix for the new
 * size. setChatLocalImage sizes the view from a local file's aspect ratio and lets Glide load it,
 * and Glide's drawables come in through setImageDrawable.
 */
package com.lorletor.doctor.synergy.fragment.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorletor.doctor.R;

public class ChatImageView extends ImageView {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Initializers run after the superclass constructor, so dpToPx can already use getContext().
     */
    private int cornerRadius = dpToPx(2); // 圆角弧度
    /**
     * The arrow spans y = arrowOffset to arrowOffset + 2 * arrowHeight, with its tip in the
     * middle, and reaches arrowWidth past the body.
     */
    private int arrowOffset = dpToPx(5); // 三角形起始位置
    private int arrowWidth = dpToPx(7);
    private int arrowHeight = dpToPx(5);
    /**
     * onDraw treats any non-zero value as the right side.
     */
    private int arrowDirect = 0; // 0代表左侧，1代表右侧
    private Paint paint = new Paint();

    private int bitmapWidth;
    private int bitmapHeight;
    private BitmapShader shader;
    private Bitmap bitmap;

    private Rect viewRect;

    /**
     * Last size from onSizeChanged; zero before the first layout.
     */
    private int viewWidth;
    private int viewHeight;
    private Matrix matrix;

    private int maxWidth = dpToPx(140); // 设置图片的最大宽度
    private int maxHeight = dpToPx(260); // 设置图片的最大高度

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * BitmapDrawables are used as they are, and a ColorDrawable becomes a 1x1 bitmap that the
     * shader matrix stretches. Any other drawable is drawn into a bitmap of the view size, or of
     * its intrinsic size before layout, with each side capped at the max. Example: before layout,
     * a 600x400 px drawable at 3x density is capped to 420 px wide and stays 400 px tall.
     */
    private synchronized Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable != null) {
            if (drawable instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable) {
                        bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
                    } else {
                        int width = viewWidth, height = viewHeight;
                        if (width < 1) {
                            width = drawable.getIntrinsicWidth();
                        }
                        if (width > maxWidth) {
                            width = maxWidth;
                        }
                        if (height < 1) {
                            height = drawable.getIntrinsicHeight();
                        }

                        if (height > maxHeight) {
                            height = maxHeight;
                        }

                        bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
                    }
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                } catch (Exception e) {
                    Log.e("ArrowImageView", "getBitmapFromDrawable: " + e.getMessage());
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    private void refreshBitmap() {
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    private void updateShader() {
        // With no bitmap, the paint keeps its old shader, if any.
        if (bitmap == null) {
            postInvalidate();
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        updateMatrix();
        postInvalidate();
    }

    private void updateMatrix() {
        float scale;
        float translateX = 0;
        float translateY = 0;
        matrix = new Matrix();
        matrix.set(null);
        // Uses the full view bounds, not the padded rect that onDraw fills. Before layout this is
        // zero-sized and gives scale 0 until onSizeChanged recomputes it.
        viewRect = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());
        // Cross-multiplied aspect test: a relatively wider bitmap is scaled to the view height and
        // shifted left by half the overflow; otherwise it is fitted to the width and shifted up.
        // Example: a 200x100 bitmap in a 100x100 view gives scale 1 and an x shift of -50.
        if (bitmapWidth * viewRect.height() > viewRect.width() * bitmapHeight) {
            scale = (float) viewRect.height() / (float) bitmapHeight;
            translateX = (viewRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = (float) viewRect.width() / (float) bitmapWidth;
            translateY = (viewRect.height() - bitmapHeight * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (translateX + 0.5f), (int) (translateY + 0.5f));
        shader.setLocalMatrix(matrix);
    }

    /**
     * The body stops arrowWidth short of rect.right and the arrow tip touches rect.right; the path
     * runs clockwise through four corners of radius cornerRadius.
     */
    public void buildRightArrowPath(RectF rect, Path path) {
        path.moveTo(cornerRadius, rect.top);
        path.lineTo(rect.width(), rect.top);
        path.arcTo(new RectF(rect.right - 2 * cornerRadius - arrowWidth, rect.top, rect.right - arrowWidth, rect.top + 2 * cornerRadius), 270, 90);
        path.lineTo(rect.right - arrowWidth, arrowOffset);
        path.lineTo(rect.right, arrowOffset + arrowHeight);
        path.lineTo(rect.right - arrowWidth, arrowOffset + arrowHeight * 2);
        path.lineTo(rect.right - arrowWidth, rect.height() - cornerRadius);
        path.arcTo(new RectF(rect.right - 2 * cornerRadius - arrowWidth, rect.bottom - 2 * cornerRadius, rect.right - arrowWidth, rect.bottom), 0, 90);
        path.lineTo(rect.left, rect.bottom); // 左下角
        path.arcTo(new RectF(rect.left, rect.bottom - 2 * cornerRadius, rect.left + 2 * cornerRadius, rect.bottom), 90, 90);
        path.lineTo(rect.left, rect.top);
        path.arcTo(new RectF(rect.left, rect.top, rect.left + 2 * cornerRadius, rect.top + 2 * cornerRadius), 180, 90);
        path.close();
    }

    /**
     * Mirror image: the body starts arrowWidth in from rect.left, and the arrow, drawn on the way
     * up the left side, touches rect.left.
     */
    public void buildLeftArrowPath(RectF rect, Path path) {
        path.moveTo(cornerRadius + arrowWidth, rect.top);
        path.lineTo(rect.width(), rect.top);
        path.arcTo(new RectF(rect.right - 2 * cornerRadius, rect.top, rect.right, rect.top + 2 * cornerRadius), 270, 90);
        path.lineTo(rect.right, rect.top);
        path.arcTo(new RectF(rect.right - 2 * cornerRadius, rect.bottom - 2 * cornerRadius, rect.right, rect.bottom), 0, 90);
        path.lineTo(rect.left + arrowWidth, rect.bottom); // 左下角
        path.arcTo(new RectF(rect.left + arrowWidth, rect.bottom - 2 * cornerRadius, rect.left + 2 * cornerRadius + arrowWidth, rect.bottom), 90, 90);
        path.lineTo(rect.left + arrowWidth, arrowOffset + arrowHeight * 2);
        path.lineTo(rect.left, arrowOffset + arrowHeight);
        path.lineTo(rect.left + arrowWidth, arrowOffset);
        path.lineTo(rect.left + arrowWidth, rect.top);
        path.arcTo(new RectF(rect.left + arrowWidth, rect.top, rect.left + 2 * cornerRadius + arrowWidth, rect.top + 2 * cornerRadius), 180, 90);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable nothing is drawn; super.onDraw is never called, so the bubble path is
        // the only output.
        if (getDrawable() == null) {
            return;
        }
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(),
                getRight() - getLeft() - getPaddingRight(), getBottom() - getTop() - getPaddingBottom());

        Path path = new Path();
        // The path is rebuilt on every draw, so setArrowDirect only has to invalidate.
        if (arrowDirect == 0) {
            buildLeftArrowPath(rect, path);
        } else {
            buildRightArrowPath(rect, path);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The new size is used the next time a drawable is rasterized; the current bitmap is only
        // rescaled.
        viewWidth = w;
        viewHeight = h;
        updateShader();
    }

    public void setArrowDirect(int arrowDirect) {
        this.arrowDirect = arrowDirect;
        postInvalidate();
    }

    public void setChatLocalImage(String path) {
        //1. 设置图片边界
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inSampleSize = 1;
        BitmapFactory.decodeFile(path, options);
        // 未读出尺寸时重复解码
        if (options.outWidth < 1 || options.outHeight < 1) {
            // Makes up to 12 more tries with no delay between them, ending early once both sides
            // are positive.
            int wait = 0;
            boolean flag = true;
            while (flag) {
                BitmapFactory.decodeFile(path, options);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    flag = false;
                }
                if (wait++ > 10) {
                    flag = false;
                }
            }
        }
        // Forced to 1 so the height calculation below never divides by zero or goes negative.
        if (options.outWidth <= 0) {
            options.outWidth = 1;
        }
        if (options.outHeight <= 0) {
            options.outHeight = 1;
        }



        int width = maxWidth;
        // Width is always maxWidth and height follows the aspect ratio, capped at maxHeight.
        // Example at 3x density: a 1000x2000 image gives 420 * 2000 / 1000 = 840, cut to 780.
        int height = maxWidth * options.outHeight / options.outWidth;

        if (height > maxHeight) {
            height = maxHeight;
        }

        //2.设置图片宽高
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Layout params must already exist, as they do once the view has a parent.
        layoutParams.height = height;
        layoutParams.width = width;
        setLayoutParams(layoutParams);
        setScaleType(ScaleType.FIT_CENTER);
        // The loaded drawable passes through setImageDrawable and is redrawn as a bubble.
        Glide.with(getContext()).load(path)
                .fitCenter()
                .placeholder(R.drawable.im_default_image)
                .error(R.drawable.im_default_image)
                .into(this);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // super runs first so getDrawable() already returns the new image when refreshBitmap reads
        // it.
        super.setImageBitmap(bm);
        refreshBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        refreshBitmap();
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        super.setImageResource(resId);
        refreshBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        refreshBitmap();
    }
}
