/*
 * Draws elapsed time as minutes, a colon and seconds in white 14dp text, and sizes itself to
 * exactly the width just drawn. A TickHandler message with what 0 sets elapsedTime from baseTime
 * and reposts itself every 500 ms. onDraw lays out the text from x = 0 at a baseline of
 * textHeight, stores the final x in totalWidth and requests layout, so onMeasure then reports that
 * width.
 */
package com.lorletor.doctor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class TimeCountView extends View {

    private float digitWidth;

    private float colonWidth;

    private String separator;

    private int textHeight;

    private int totalWidth;

    private Paint paint;

    private long baseTime;

    private long elapsedTime;

    public TimeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        separator = ":";
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtil.dpToPx(14.0F));
        paint.setColor(Color.WHITE);
        digitWidth = paint.measureText("0");// 单个文字的宽度
        colonWidth = paint.measureText(separator);
        Rect rect = new Rect();
        paint.getTextBounds("0", 0, 1, rect);
        textHeight = rect.height();
        // Until the first draw, the reported width is that of "00:00".
        totalWidth = (int) paint.measureText("00:00");
    }

    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    elapsedTime = System.currentTimeMillis() - baseTime;
                    tickHandler.sendEmptyMessageDelayed(0, 500);
                    invalidate();
                    break;

                default:
                    return;
            }
        }
    }

    private TickHandler tickHandler = new TickHandler();

    /**
     * Seconds within the current minute: 125,000 ms gives 125 % 60 = 5.
     */
    private int getSeconds(final long millis) {
        return (int) (millis / 1000L % 60L);
    }

    /**
     * Whole minutes with no wrap at 60, so 125,000 ms gives 2 and one hour gives 60.
     */
    private int getMinutes(final long millis) {
        return (int) (millis / 1000L / 60L);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int seconds = getSeconds(elapsedTime);
        int minutes = getMinutes(elapsedTime);
        NumberStrings strings = NumberStrings.getInstance();
        int length = 0;
        int currentMinutes = minutes;
        // length counts the digits of minutes beyond the first: 125 becomes 12 then 1, giving 2.
        while (currentMinutes / 10 > 0) {
            currentMinutes = currentMinutes / 10;
            length++;
        }
        float startPosition = 0;
        // Single-digit minutes, zero included, are drawn as the getTwoDigit string and advance by
        // that string's measured width.
        if (length == 0) {
            canvas.drawText(strings.getTwoDigit(minutes), startPosition, textHeight, paint);
            startPosition = startPosition + paint.measureText(strings.getTwoDigit(minutes));
        } else {
            // Two or more digits are drawn one at a time from the highest power of ten, each
            // advancing by digitWidth. For 125, the weights 100, 10 and 1 yield 1, 2 and 5, and
            // minutes is cut to the remainder after each step.
            for (int i = length; i >= 0; i--) {
                int weight = (int) Math.pow(10, i);
                int position = minutes / weight;
                canvas.drawText(strings.getDigit(position), startPosition, textHeight, paint);
                startPosition = startPosition + digitWidth;
                minutes = minutes % weight;
            }
        }
        canvas.drawText(separator, startPosition, textHeight, paint);
        startPosition = startPosition + colonWidth;
        canvas.drawText(strings.getTwoDigit(seconds), startPosition, textHeight, paint);
        startPosition = startPosition + paint.measureText(strings.getTwoDigit(seconds));
        totalWidth = (int) startPosition;
        requestLayout();
    }

    /**
     * The parent's measure specs are ignored; the size is always the last drawn width by the
     * height of a zero.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(totalWidth, textHeight);
    }

}
