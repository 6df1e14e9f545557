/*
 * All scroll state is one pixel offset from the start item. A drag adds to it directly and is
 * clamped. A fling runs a Timer task whose work returns through a main-thread Handler. When a
 * gesture or fling ends, the offset is animated to the nearest whole item and the listener is told
 * the selection. Drawing and selection both find the centred item as initPosition plus offset
 * divided by the item span, and itemSpan recomputes that span from the selected-text font each
 * time. Loop mode wraps indices modulo the list size and leaves the offset unclamped.
 */
package com.sellevan.wheelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 滚轮选择器: 上下拖动或甩动列表, 停下后对齐到最近的一项, 中间一行为选中项.
 * scrollOffset为相对initPosition滚过的像素, 正值表示向后面的项滚动.
 */
public class WheelView extends View {
    /**
     * The number of rows the wanted height fits; with a 48 px span the wanted height is 336 px.
     */
    private static final int VISIBLE_ITEMS = 7;
    /** 来自FlingTask: 重画 */
    private static final int MSG_INVALIDATE = 1000;
    /** 来自FlingTask: 甩动结束, 对齐 */
    private static final int MSG_FLING_END = 2000;

    /** 选中项文字 */
    private Paint paintA = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 其余项文字 */
    private Paint paintB = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 选中行的分隔线 */
    private Paint paintC = new Paint();

    /**
     * Bound to the main looper so that invalidate and align, which touch the view and an animator,
     * run on the UI thread; Timer tasks run on the Timer's own thread.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_INVALIDATE) {
                invalidate();
            } else if (msg.what == MSG_FLING_END) {
                align();
            }
        }
    };

    /**
     * Volatile, so a write made on one thread is seen by reads on another; flings run on a Timer
     * thread.
     */
    volatile int scrollOffset;
    boolean loop = false;
    /**
     * itemSpan is this factor times the text height, so each row has as much blank space as text.
     */
    float lineSpacingMultiplier = 2.0f;
    /**
     * Rewritten on every itemSpan call from paintA's font metrics.
     */
    float itemHeight;
    int initPosition;

    private List<KeyValue> listData = new ArrayList<KeyValue>();
    private OnWheelViewListener listener;
    private Timer flingTimer;
    private ValueAnimator alignAnimator;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintA.setColor(0xFF333333);
        paintA.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        paintB.setColor(0xFFAAAAAA);
        paintB.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paintC.setColor(0xFFDDDDDD);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any fling and any alignment in progress, so the finger takes
                // over from the current offset.
                stopScroll();
                if (alignAnimator != null) {
                    alignAnimator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which scrolls toward later
                // items.
                scrollOffset = clamp(scrollOffset + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                stopScroll();
                // A new Timer is made for each fling, because a canceled Timer cannot schedule
                // again. The task runs every 10 ms with no initial delay.
                flingTimer = new Timer();
                flingTimer.schedule(new FlingTask(WheelView.this, velocityY), 0, 10);
                return true;
            }
        });
    }

    /** 一项所占的高度 */
    private float itemSpan() {
        Paint.FontMetrics fm = paintA.getFontMetrics();
        itemHeight = fm.descent - fm.ascent;
        return lineSpacingMultiplier * itemHeight;
    }

    private int clamp(int offset) {
        // In loop mode, or with an empty list, the offset is not bounded.
        if (loop || listData.isEmpty()) {
            return offset;
        }
        float span = itemSpan();
        // Keeps the centre between the first and last item. Example: initPosition 2, 5 items, span
        // 100, so the offset is limited to [-200, 200].
        return Math.max((int) (-initPosition * span), Math.min((int) ((listData.size() - 1 - initPosition) * span), offset));
    }

    /**
     * 回到初始位置(initPosition)
     */
    public void setupWheel() {
        stopScroll();
        scrollOffset = 0;
        invalidate();
    }

    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
    }

    /**
     * 换成新的列表, 显示在initPosition项
     */
    public void setListData(List<KeyValue> listData) {
        this.listData = listData;
        // Pulls initPosition into range; an empty list gives 0.
        initPosition = Math.max(0, Math.min(initPosition, listData.size() - 1));
        // Resets the offset, so any scrolling done on the old list is dropped.
        setupWheel();
    }

    public List<KeyValue> getListData() {
        return listData;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public int getSelectedPosition() {
        int size = listData.size();
        // Rounds to the nearest item. Example in loop mode: 5 items, initPosition 1, offset -350,
        // span 100. round(-3.5) is -3, so position is -2, which wraps to 3.
        int position = initPosition + Math.round(scrollOffset / itemSpan());
        // Without loop the position is clamped to the list; an empty list gives 0.
        return loop ? (position % size + size) % size : Math.max(0, Math.min(size - 1, position));
    }

    public KeyValue getSelectKeyValue() {
        return listData.get(getSelectedPosition());
    }

    /** 停止甩动 */
    public void stopScroll() {
        // cancel stops future runs; a run already in progress is not interrupted.
        if (flingTimer != null) {
            flingTimer.cancel();
            flingTimer = null;
        }
    }

    /** 平滑滚到最近的一项, 然后报告选中项 */
    private void align() {
        if (listData.isEmpty()) {
            return;
        }
        float span = itemSpan();
        // Snaps to the nearest multiple of the span, then clamps. Example with span 100: offset
        // 130 gives 100, and -160 gives -200.
        int target = clamp((int) (Math.round(scrollOffset / span) * span));
        // Runs 150 ms from the current offset; each update writes scrollOffset and redraws.
        alignAnimator = ValueAnimator.ofInt(scrollOffset, target).setDuration(150);
        alignAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Integer) animation.getAnimatedValue();
                invalidate();
            }
        });
        // Canceling an animator also calls onAnimationEnd, so this flag stops a snap canceled by a
        // new touch from reporting a selection.
        alignAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled && listener != null) {
                    listener.onItemSelected(getSelectedPosition(), getSelectKeyValue());
                }
            }
        });
        alignAnimator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // After a fling the detector returns true on UP, and alignment waits for the fling to end.
        // A plain drag or a tap returns false and aligns here.
        if (!gestureDetector.onTouchEvent(event)
                && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            align();
        }
        // Always consumes the event, so the view keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height fits VISIBLE_ITEMS rows; the width takes the spec size.
        int height = (int) (itemSpan() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float span = itemSpan();
        float centerY = getHeight() / 2f;
        // Two lines one span apart frame the centre row.
        canvas.drawLine(0, centerY - span / 2, getWidth(), centerY - span / 2, paintC);
        canvas.drawLine(0, centerY + span / 2, getWidth(), centerY + span / 2, paintC);
        int size = listData.size();
        if (size == 0) {
            return;
        }
        // 中间一行对应的(小数)位置
        float center = initPosition + scrollOffset / span;
        // Rows needed on each side of the centre to cover half the height, plus one for a partly
        // visible edge row. With height 336 and span 48 this is 4.
        int half = (int) (centerY / span) + 1;
        for (int i = (int) Math.floor(center) - half; i <= (int) Math.ceil(center) + half; i++) {
            // In loop mode negative and large indices wrap into the list; otherwise rows past
            // either end are skipped.
            int index = loop ? (i % size + size) % size : i;
            if (index < 0 || index >= size) {
                continue;
            }
            // Only the row within half a span of the centre is drawn with the selected paint.
            Paint paint = Math.abs(i - center) < 0.5f ? paintA : paintB;
            String text = listData.get(index).getValue();
            // Rows are one span apart, shifted by the fractional part of the scroll.
            float y = centerY + (i - center) * span;
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Centred horizontally, with the baseline placed so the text's ascent-to-descent box
            // is centred on y.
            canvas.drawText(text, (getWidth() - paint.measureText(text)) / 2, y - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
