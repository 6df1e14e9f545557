/*
 * Draws a running elapsed time as white 44dp text, refreshed by a handler that reposts to itself
 * every 10 ms. Each tick stores now minus baseTime in elapsedTime and invalidates the view. onDraw
 * then formats that value with getTimeStr and draws it with its baseline at the fixed point (100,
 * 100).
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
import android.util.Log;
import android.view.View;

/**
 * 计时器
 */
public class TimeChronometer extends View {

    private final int messageId = 100;

    private final long refreshDelay = 10;

    private int textWidth;

    private int textHeight;

    private Paint paint;

    private StringBuffer timeBuffer = new StringBuffer();

    private long baseTime;

    private long elapsedTime;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Whatever
     * message first arrives, the handler keeps posting messageId to itself, so ticks continue
     * every refreshDelay ms.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            final long now = System.currentTimeMillis();
            elapsedTime = now - baseTime;
            handler.sendEmptyMessageDelayed(messageId, refreshDelay);
            invalidate();
        }

    };

    public TimeChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TimeChronometer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(DisplayUtil.dpToPx(44.0F));
        paint.setColor(Color.WHITE);
        Rect rect = new Rect();
        // textHeight comes from the pixel bounds of a single zero. textWidth starts as the width
        // of "00:00" and is replaced in onDraw by the width of the current string.
        paint.getTextBounds("0", 0, 1, rect);
        textHeight = rect.height();
        textWidth = (int) paint.measureText("00:00");
    }

    /**
     * Builds h:m:s:hundredths from elapsedTime, leaving out each of hours, minutes and seconds
     * that is zero, and padding shown ones below 10 with a zero; the hundredths are appended
     * unpadded. For 65,430 ms the hours are skipped, 1 minute gives "01:", 5 seconds gives "05:",
     * and the remaining 430 ms gives 43, so the result is "01:05:43".
     */
    private String getTimeStr() {
        // The shared buffer is cleared first because every call reuses it.
        timeBuffer.delete(0, timeBuffer.length());
        long temp = elapsedTime;
        // 算出小时
        long hd = temp / (1000 * 60 * 60);
        if (hd > 0) {
            if (hd < 10) {
                timeBuffer.append("0" + hd);
            } else {
                timeBuffer.append(hd);
            }
            timeBuffer.append(":");
            temp = temp - hd * 1000 * 60 * 60;
        }
        // 算出分钟
        long md = temp / (1000 * 60);
        if (md > 0) {
            if (md < 10) {
                timeBuffer.append("0" + md);
            } else {
                timeBuffer.append(md);
            }
            timeBuffer.append(":");
            temp = temp - md * 1000 * 60;
        }
        // 算出秒
        long sd = temp / 1000;
        if (sd > 0) {
            if (sd < 10) {
                timeBuffer.append("0" + sd);
            } else {
                timeBuffer.append(sd);
            }
            timeBuffer.append(":");
            temp = temp - sd * 1000;
        }

        // 算出百分之一秒
        long mi = temp / 10;
        timeBuffer.append(mi);
        return timeBuffer.toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String timeStr = getTimeStr();
        textWidth = (int) paint.measureText(timeStr);
        canvas.drawText(timeStr, 100, 100, paint);

        requestLayout();
        Log.e("Debug", "onDraw(Canvas canvas) " + getTimeStr());
    }
}
