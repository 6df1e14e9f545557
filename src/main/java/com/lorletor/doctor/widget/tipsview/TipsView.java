/*
 * Turns an anchor view into a draggable tip: a full-screen transparent overlay shows a copy of the
 * anchor under the finger and draws a red stretching band from the anchor's centre to the finger.
 * attachToActivity keeps one overlay per activity. setupTouch installs a touch listener on the
 * anchor. That listener writes the shared anchor, current and control coordinates and the touching
 * flag, then invalidates. onDraw rebuilds the band from those fields and sets showBubble once the
 * drag is long enough. On release, showBubble decides between restoring the anchor and playing the
 * bubble animation, and the matching TipsListener callback is fired.
 */
package com.lorletor.doctor.widget.tipsview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorletor.doctor.R;

import java.lang.ref.WeakReference;

import static java.lang.Math.atan;
import static java.lang.Math.cos;
import static java.lang.Math.pow;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

public class TipsView extends FrameLayout {

    /**
     * Finger position in this overlay's coordinates; reset to the anchor centre at touch-down.
     */
    float currentX = 0, currentY = 0;
    /**
     * Shared control point of both quadratic curves of the band, kept at the midpoint between the
     * anchor centre and the finger.
     */
    float controlX = 0, controlY = 0;
    /**
     * Anchor centre in overlay coordinates; the initial values only matter before the first
     * touch-down.
     */
    float anchorX = 500, anchorY = 100;
    /**
     * Screen position of this overlay captured at touch-down, subtracted from raw event
     * coordinates to convert them into overlay coordinates.
     */
    float touchOriginX = 0, touchOriginY = 0;
    /**
     * Recomputed in every onDraw from the drag distance.
     */
    float circleRadius = 20;

    private Path bubblePath;
    private Paint pathPaint;
    ImageView bubbleView;
    View tipContentView;

    /**
     * touching is true from ACTION_DOWN until UP or CANCEL; showBubble is set during drawing and
     * cleared one second after a release that started the bubble.
     */
    boolean touching, showBubble;

    /**
     * Holds the last created overlay weakly; its tag records the activity it was added to.
     */
    private static WeakReference<TipsView> cachedTipsView;

    public TipsView(Context context) {
        super(context);
        setupViews();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public TipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    /**
     * Renders the view at its current laid-out size, so a view with zero width or height makes
     * createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        return bitmap;
    }

    public static TipsView attachToActivity(Activity activity) {

        // Reuses the cached overlay only if it is still alive and tagged with this same activity;
        // otherwise a new one is created, tagged and added over the activity's content at full
        // size.
        if (cachedTipsView == null || cachedTipsView.get() == null || cachedTipsView.get().getTag() != activity) {
            cachedTipsView = new WeakReference<TipsView>(new TipsView(activity));
            cachedTipsView.get().setTag(activity);

            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(cachedTipsView.get(), layoutParams);
        }

        return cachedTipsView.get();
    }

    private void setupViews() {
        // Setting a background, even a transparent one, lets this FrameLayout's onDraw be called.
        setBackgroundColor(Color.TRANSPARENT);

        bubblePath = new Path();

        pathPaint = new Paint();
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        pathPaint.setStrokeWidth(2);
        pathPaint.setColor(0xffED5050);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleView = new ImageView(getContext());
        bubbleView.setLayoutParams(params);
        // The release handler casts this drawable to AnimationDrawable, so the resource must be an
        // animation list.
        bubbleView.setImageResource(R.drawable.tips_bubble);
        bubbleView.setVisibility(View.INVISIBLE);
        addView(bubbleView);
    }

    // The radius shrinks as the drag distance grows; below 5 the tip counts as torn off.
    private void updateBubblePath() {
        // Example: a distance of 150 gives 20 - 10 = 10; 225 gives exactly 5; anything past 225
        // turns on the bubble.
        circleRadius = -(float) sqrt(pow(currentY - anchorY, 2) + pow(currentX - anchorX, 2)) / 15 + 20;
        if (circleRadius < 5) {
            showBubble = true;
        } else {
            showBubble = false;
        }

        // With θ the angle of the anchor-to-finger line, (r·sinθ, r·cosθ) is perpendicular to it,
        // so the band's edges sit one radius to each side; a purely vertical drag gives atan(±∞) =
        // ±π/2 and a horizontal offset.
        float offsetX = (float) (circleRadius * sin(atan((currentY - anchorY) / (currentX - anchorX))));
        float offsetY = (float) (circleRadius * cos(atan((currentY - anchorY) / (currentX - anchorX))));

        // A and D straddle the anchor centre, B and C straddle the finger; the path curves A→B,
        // crosses to C, curves back to D and closes, pinching toward the control point.
        float pointAX = anchorX - offsetX;
        float pointAY = anchorY + offsetY;
        float pointBX = currentX - offsetX;
        float pointBY = currentY + offsetY;
        float pointCX = currentX + offsetX;
        float pointCY = currentY - offsetY;
        float pointDX = anchorX + offsetX;
        float pointDY = anchorY - offsetY;

        // The same Path object is refilled on every draw, so it must be cleared first.
        bubblePath.reset();
        bubblePath.moveTo(pointAX, pointAY);
        bubblePath.quadTo(controlX, controlY, pointBX, pointBY);
        bubblePath.lineTo(pointCX, pointCY);
        bubblePath.quadTo(controlX, controlY, pointDX, pointDY);
        bubblePath.lineTo(pointAX, pointAY);
    }

    /**
     * The tip shows a bitmap snapshot of the anchor, taken when the factory runs at touch-down.
     */
    public void attachTip(final View anchor, final TipsListener listener) {
        setupTouch(anchor, new ViewFactory<View>() {
            @Override
            public View create() {
                Bitmap bitmap = captureView(anchor);
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(bitmap);
                return imageView;
            }
        }, listener);
    }

    /**
     * Replaces any touch listener the anchor already has; bringToFront keeps the overlay above
     * sibling content views.
     */
    public void setupTouch(final View anchor, final ViewFactory<View> factory, final TipsListener listener) {
        bringToFront();

        anchor.setOnTouchListener(new OnTouchListener() {
            protected void showTip() {
                // Example: anchor at screen (100, 300) sized 80×40 with the overlay at (0, 50)
                // gives anchorX = 100 + 40 = 140 and anchorY = 250 + 20 = 270.
                int[] anchorPosition = new int[2];
                anchor.getLocationOnScreen(anchorPosition);
                int[] tipsviewPosition = new int[2];
                getLocationOnScreen(tipsviewPosition);

                anchorX = anchorPosition[0] - tipsviewPosition[0] + anchor.getWidth() / 2;
                anchorY = anchorPosition[1] - tipsviewPosition[1] + anchor.getHeight() / 2;
                currentX = anchorX;
                currentY = anchorY;

                tipContentView = factory.create();
                tipContentView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                addView(tipContentView);

                // The new child is not laid out yet, so getWidth would be 0; the measured size is
                // used to centre it on the anchor.
                tipContentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                tipContentView.setX(anchorX - tipContentView.getMeasuredWidth() / 2);
                tipContentView.setY(anchorY - tipContentView.getMeasuredHeight() / 2);
                // Hides the real anchor so only the dragged copy is seen.
                anchor.setVisibility(View.INVISIBLE);

                // Stops the anchor's parent from intercepting the following moves, for example as
                // a scroll.
                setParentDisallowIntercept(anchor, true);

                if (listener != null) {
                    listener.onShow();
                }
            }

            protected void hideTip() {
                removeView(tipContentView);
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = false;

                // A drag starts only with ACTION_DOWN on the anchor; later events are handled only
                // while touching is set.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showTip();
                    touching = true;

                    int[] tipsviewPosition = new int[2];
                    getLocationOnScreen(tipsviewPosition);
                    touchOriginX = tipsviewPosition[0];
                    touchOriginY = tipsviewPosition[1];

                    invalidate();
                    handled = true;
                } else if (touching) {
                    // After hiding the tip on release, execution continues below, so the UP or
                    // CANCEL coordinates still update the fields and trigger a redraw in which
                    // nothing is drawn, because touching is now false.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        touching = false;
                        hideTip();

                        setParentDisallowIntercept(anchor, false);

                        // showBubble holds the result of the last draw, so the bubble appears at
                        // the finger position from the previous move, before this event's
                        // coordinates are applied.
                        if (showBubble) {
                            // After one second the flag is cleared and onBubbleEnd fires; the
                            // anchor stays invisible on this path.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showBubble = false;
                                    if (listener != null) {
                                        listener.onBubbleEnd();
                                    }
                                }
                            }, 1000);

                            // The bubble view was added in setupViews and laid out while
                            // invisible, so its width and height are already known here.
                            bubbleView.setX(currentX - bubbleView.getWidth() / 2);
                            bubbleView.setY(currentY - bubbleView.getHeight() / 2);
                            bubbleView.setVisibility(View.VISIBLE);
                            ((AnimationDrawable) bubbleView.getDrawable()).stop();
                            ((AnimationDrawable) bubbleView.getDrawable()).start();
                        } else {
                            anchor.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.onHide();
                            }
                        }
                    }

                    // Example: anchor (140, 270) and finger at overlay (340, 470) give control
                    // (240, 370).
                    controlX = (event.getRawX() - touchOriginX + anchorX) / 2;
                    controlY = (event.getRawY() - touchOriginY + anchorY) / 2;
                    currentX = event.getRawX() - touchOriginX;
                    currentY = event.getRawY() - touchOriginY;

                    // By the time a move arrives the tip has been laid out, so its real size is
                    // used for centring.
                    tipContentView.setX(currentX - tipContentView.getWidth() / 2);
                    tipContentView.setY(currentY - tipContentView.getHeight() / 2);

                    invalidate();
                    handled = true;
                }

                return handled;
            }
        });
    }

    protected void setParentDisallowIntercept(View view, boolean disallowIntercept) {
        // requestDisallowInterceptTouchEvent on the parent also passes the request on to that
        // parent's own ancestors.
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) view.getParent();
            parentGroup.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Path and radius come from the fields written by the touch listener; the band and both
        // end circles are drawn only during a drag that is still short of the bubble threshold.
        updateBubblePath();
        if (showBubble || !touching || tipContentView == null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
        } else {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.OVERLAY);
            canvas.drawPath(bubblePath, pathPaint);
            canvas.drawCircle(anchorX, anchorY, circleRadius, pathPaint);
            canvas.drawCircle(currentX, currentY, circleRadius, pathPaint);
        }
        super.onDraw(canvas);
    }

    /**
     * Applies from the next redraw onward.
     */
    public void setColor(int color) {
        pathPaint.setColor(color);
    }

    /**
     * onShow fires at touch-down, onHide on a short release, and onBubbleEnd one second after a
     * release past the threshold.
     */
    public interface TipsListener {
        void onShow();

        void onBubbleEnd();

        void onHide();
    }

    /**
     * create runs once per touch-down, and its result becomes the view that follows the finger.
     */
    public interface ViewFactory<Tresult> {
        Tresult create();
    }
}
