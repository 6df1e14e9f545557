/*
 * ImageView that keeps its own zoom Matrix and applies it over the normal drawing in onDraw. Each
 * touch event goes to a ScaleGestureDetector for pinches, and only when no pinch is in progress to
 * a GestureDetector for pans, double taps, taps and long presses. Every change to zoom ends in
 * keepInside, which clamps the translation and redraws. canScrollHorizontally reads the same
 * matrix, so a parent pager takes over only at the picture's edges.
 */
package com.lorletor.doctor.widget.imageZoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with two fingers (1x to 4x), pans when zoomed and toggles 2x with a double
 * tap. A single tap is a click and a long press a long click.
 */
public class PinchImageView extends ImageView {
    /**
     * Upper bound of the total scale; the lower bound of 1 is applied in onScale.
     */
    private static final float MAX_SCALE = 4f;

    private final Matrix zoom = new Matrix();
    /**
     * Scratch array for the matrix entries, shared by getScale, keepInside and
     * canScrollHorizontally.
     */
    private final float[] values = new float[9];
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PinchImageView(Context context) {
        super(context);
        init();
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                // The factor is clamped so that scale times factor stays within 1 to 4. At scale 3
                // a pinch factor of 1.5 is cut to 4/3, reaching 4; at scale 1.2 a factor of 0.5 is
                // raised to 1/1.2, reaching 1.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector's distance is the old position minus the new one, so it is negated
                // to make the picture follow the finger.
                zoom.postTranslate(-distanceX, -distanceY);
                keepInside();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1 resets to the unzoomed view. At 1, the view zooms to 2 around
                // the tapped point, which stays where it is.
                if (getScale() > 1f) {
                    zoom.reset();
                } else {
                    zoom.setScale(2f, 2f, e.getX(), e.getY());
                }
                keepInside();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once no second tap follows, so a double tap never counts as a click.
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    private float getScale() {
        zoom.getValues(values);
        // zoom is only ever scaled by equal x and y factors and translated, so MSCALE_X holds the
        // whole scale.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed view covering its bounds, so no empty edge is pulled in.
     */
    private void keepInside() {
        zoom.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        // Translation is kept between width*(1-scale) and 0. At scale 2 on a 400 px wide view, x
        // stays in [-400, 0], so no empty strip appears at either edge. At scale 1 the only
        // allowed value is 0.
        values[Matrix.MTRANS_X] = Math.min(0, Math.max(getWidth() * (1 - scale), values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.min(0, Math.max(getHeight() * (1 - scale), values[Matrix.MTRANS_Y]));
        zoom.setValues(values);
        invalidate();
    }

    /**
     * A pager around this view pages only once the zoomed picture is panned to its edge.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        zoom.getValues(values);
        float x = values[Matrix.MTRANS_X];
        // Scrolling left is possible while x < 0, and scrolling right while x is above its lower
        // limit. At scale 1 both checks are false, so the pager pages right away.
        return direction < 0 ? x < 0 : x > getWidth() * (1 - values[Matrix.MSCALE_X]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With two fingers down, the parent is told not to intercept, so a pager cannot take over
        // a pinch.
        if (event.getPointerCount() > 1 && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        // Pans and taps are skipped during a pinch so the fingers' movement is not also applied as
        // a pan.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Consuming every event lets the detectors see each gesture from its first event to its
        // last.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The zoom is applied on top of the ImageView's own image matrix, which is never changed
        // here.
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }
}
