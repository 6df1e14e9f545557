package com.lorletor.doctor.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lorletor.doctor.R;

/**
 * 血糖分布饼图: low, normal and high slices clockwise from 12 o'clock, in the colours BarChart
 * uses; whatever the three leave of the whole is drawn as untested.
 */
public class PieChart extends View {

    private static final int[] COLORS = {R.color.sugar_low, R.color.sugar_normal, R.color.sugar_high};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float[] percents = {0, 0, 0};

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Fractions of the whole, e.g. 0.25 for 25%.
     */
    public void setPercents(float low, float normal, float high) {
        percents = new float[]{low, normal, high};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setColor(getResources().getColor(R.color.sugar_untest));
        canvas.drawOval(oval, paint);
        float start = -90;
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(getResources().getColor(COLORS[i]));
            canvas.drawArc(oval, start, 360 * percents[i], true, paint);
            start += 360 * percents[i];
        }
    }
}
