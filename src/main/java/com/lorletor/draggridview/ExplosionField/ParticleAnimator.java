/*
 * Animates a burst of circular particles as a ValueAnimator: each draw call reads the current
 * animated value and passes it to every Particle's update. Draw then paints the particles whose
 * alpha is above zero with one shared Paint. Each particle follows a parabola from its origin,
 * grows in radius and fades out near the end of its own time window. After each painted frame draw
 * invalidates the held view, so drawing keeps being requested while the animator is started.
 */
package com.lorletor.draggridview.ExplosionField;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

public class ParticleAnimator extends ValueAnimator {

    private static final Interpolator INTERPOLATOR = new AccelerateInterpolator(0.6f);

    // 5 20 2 1
    private static final float maxParticleSize = DensityUtil.dpToPx(5);
    private static final float maxTravelDistance = DensityUtil.dpToPx(20);
    private static final float minParticleSize = DensityUtil.dpToPx(2);
    private static final float minStepSize = DensityUtil.dpToPx(1);

    private Paint paint;
    private Rect bounds;
    private Particle[] particles;
    private View view;

    static long DURATION_MS = 1024;

    private class Particle {

        int color;

        //控制alpha值
        float delayFraction; //延迟系数
        float tailFraction;

        //半径
        float maxRadius;
        //水平方向速度
        float horizontalSpeed;
        //垂直方向的加速度
        float gravity;
        //垂直速度
        float verticalSpeed;
        //原点的x y坐标
        float originX;
        float originY;

        float x;
        float y;
        float alpha;
        float radius;

        /**
         * The animated value is divided by 1.4 and then rescaled into the particle's own window
         * between delayFraction and 1 - tailFraction. For example, with delay 0.1, tail 0.2 and
         * value 1.05: 0.75 is inside, the window fraction is 0.65 / 0.7 ≈ 0.93, realFraction ≈
         * 1.3, and alpha = 1 - (0.93 - 0.7) / 0.3 ≈ 0.24.
         */
        public void update(float fraction) {
            fraction = fraction / 1.4f;
            // Outside its window the particle is hidden and keeps its last position and radius,
            // because the return skips the updates below.
            if (fraction < delayFraction || fraction > 1f - tailFraction) {
                alpha = 0f;
                return;
            }

            fraction = (fraction - delayFraction) / (1f - delayFraction - tailFraction);
            float realFraction = fraction * 1.4f;

            float alphaDuration = 0.7f;
            // Alpha stays at 1 for the first 70% of the window and then falls linearly to 0 at its
            // end.
            alpha = 1f - (fraction < alphaDuration ? 0f : ((fraction - alphaDuration) / (1f - alphaDuration)));
            x = originX + horizontalSpeed * realFraction;
            // The horizontal displacement horizontalSpeed * realFraction is squared for the
            // gravity term, so y traces a parabola in terms of x, offset further by verticalSpeed
            // times the same displacement.
            y = (float) (originY - gravity * Math.pow(horizontalSpeed * realFraction, 2)) - horizontalSpeed * realFraction * verticalSpeed;
            // Radius reaches maxRadius at realFraction 1 and keeps growing past it up to
            // realFraction 1.4.
            radius = minParticleSize + (maxRadius - minParticleSize) * realFraction;
        }
    }

    /**
     * 绘制 更新
     */
    public boolean draw(Canvas canvas) {
        if (!isStarted())
            return false;

        for (Particle particle : particles) {
            // The cast to float requires the animator to have been given float values.
            particle.update((float) getAnimatedValue());
            if (particle.alpha > 0f) {
                paint.setColor(particle.color);
                // The particle's fade is scaled by its color's own alpha, so a half-transparent
                // color never exceeds half opacity.
                paint.setAlpha((int) (Color.alpha(particle.color) * particle.alpha));
                canvas.drawCircle(particle.x, particle.y, particle.radius, paint);
            }
        }

        // Invalidating the whole view after every painted frame triggers the next draw, which
        // continues the animation.
        view.invalidate();
        return true;
    }

    @Override
    public void start() {
        super.start();
        this.view.invalidate(bounds);
    }
}
