/*
 * A round add button whose icon rotates between 0 and 135 degrees on each tap and reports the new
 * expanded state to a listener. Taps are ignored while the rotation is running, and collapse goes
 * through the same click path, so it is subject to the same guard. The view always measures to the
 * pixel size of the ic_add bitmap.
 */
package com.lorletor.doctor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorletor.doctor.R;

public class MenuView extends FrameLayout implements View.OnClickListener {
    private ImageView iconView;
    private int iconHeight;
    private int iconWidth;
    private boolean expanded;
    private boolean animating;
    private OnMenuStatusChangeListener statusListener;

    public MenuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The bitmap is decoded only to read its pixel size for onMeasure.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add);
        iconHeight = bitmap.getHeight();
        iconWidth = bitmap.getWidth();
        expanded = false;
        animating = false;

        iconView = new ImageView(context);
        iconView.setBackgroundResource(R.drawable.ic_add);
        iconView.setOnClickListener(this);
        addView(iconView);
        setBackgroundResource(R.drawable.ic_add_back);
    }

    private void toggle() {
        final int finalAngle;
        ValueAnimator animator;
        if (expanded) {
            animator = ValueAnimator.ofInt(135, 0);
            finalAngle = 0;
        } else {
            animator = ValueAnimator.ofInt(0, 135);
            finalAngle = 135;
        }
        // A quarter cycle traces sin(πt/2), which rises from 0 to 1 and slows near the end, so the
        // animation finishes exactly on the target angle.
        animator.setInterpolator(new CycleInterpolator(0.25f));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int angle = (int) animation.getAnimatedValue();
                iconView.setRotation(angle);
                // Stays true until a frame lands on the final angle, which blocks further taps
                // until then.
                animating = angle != finalAngle;
            }
        });
        animator.start();
        // The state flips as the animation starts, so the listener receives the new state right
        // away.
        expanded = !expanded;

        if (statusListener != null) {
            statusListener.onStatusChanged(expanded);
        }
    }

    public void collapse() {
        if (expanded) {
            // When a rotation is in progress, onClick returns early and this collapse does
            // nothing.
            iconView.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        if (animating) {
            return;
        }

        toggle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are ignored in favour of the icon bitmap's size.
        setMeasuredDimension(iconWidth, iconHeight);
    }

    public void setOnMenuStatusChangeListener(OnMenuStatusChangeListener listener) {
        this.statusListener = listener;
    }

    public interface OnMenuStatusChangeListener {
        public void onStatusChanged(boolean expanded);
    }
}
