package com.lorletor.doctor.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ECG waveform of one or more leads, drawn on ECG paper as samples are fed in. The view is 8 big
 * squares high per lead and runs at 5 big squares (25 mm) a second; a sample value of 100 is 1 mV,
 * 2 big squares (10 mm/mV), with larger values lower down. When a lead reaches the right edge it
 * starts again from the left over the oldest samples, like a monitor's sweep.
 */
public class MultiEcgView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int viewWidth;
    private int viewHeight;
    private boolean showGrid;
    private float box;      // 大格边长 px
    private float step;     // 相邻两点的水平距离 px
    private int[][] samples;
    private int[] next;
    private int[] filled;

    public MultiEcgView(Context context) {
        super(context);
    }

    public MultiEcgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * width, height: the view's size in px; grid: draw the paper grid; channels: the number of
     * leads, stacked top to bottom; rate: samples a second. Clears the samples fed so far.
     */
    public void setWaveParams(int width, int height, boolean grid, int channels, int rate) {
        viewWidth = width;
        viewHeight = height;
        showGrid = grid;
        box = height / (8f * channels);
        step = 5 * box / rate;
        samples = new int[channels][(int) (width / step) + 1];
        next = new int[channels];
        filled = new int[channels];
        requestLayout();
        invalidate();
    }

    public void addPoint(int channel, int value) {
        samples[channel][next[channel]] = value;
        next[channel] = (next[channel] + 1) % samples[channel].length;
        filled[channel] = Math.min(filled[channel] + 1, samples[channel].length);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (samples == null) {
            return;
        }
        if (showGrid) {
            drawGrid(canvas, box / 5, 0xfffbe0e0);
            drawGrid(canvas, box, 0xfff0a0a0);
        }
        paint.setColor(0xff333333);
        paint.setStrokeWidth(2);
        for (int channel = 0; channel < samples.length; channel++) {
            float center = box * (8 * channel + 4);
            int[] points = samples[channel];
            // The newest sample sits just before next, so no line joins it to the oldest one.
            for (int i = 1; i < filled[channel]; i++) {
                if (i != next[channel]) {
                    canvas.drawLine((i - 1) * step, center + points[i - 1] * box / 50,
                            i * step, center + points[i] * box / 50, paint);
                }
            }
        }
    }

    private void drawGrid(Canvas canvas, float gap, int color) {
        paint.setColor(color);
        paint.setStrokeWidth(1);
        for (float x = 0; x < viewWidth; x += gap) {
            canvas.drawLine(x, 0, x, viewHeight, paint);
        }
        for (float y = 0; y < viewHeight; y += gap) {
            canvas.drawLine(0, y, viewWidth, y, paint);
        }
    }
}
