/*
 * Runs one tick of a wheel's fling animation on a timer and posts a message to the wheel's handler
 * after each tick. Each run shifts the wheel's scrollOffset by an amount proportional to the
 * current speed. It then moves the speed 20 closer to zero and posts message 1000. Once the
 * speed's magnitude is 20 or less, it stops the wheel's scroll and posts message 2000 instead. The
 * speed field persists between runs and starts as a sentinel, so the first run loads the initial
 * velocity clamped to ±2000.
 */
package com.sellevan.wheelview;

import java.util.TimerTask;

public final class FlingTask extends TimerTask {
    final WheelView wheelView;
    final float initVelocity;
    float speed;

    FlingTask(WheelView wv, float velocity) {
        this.wheelView = wv;
        this.initVelocity = velocity;
        // Sentinel that run checks to detect its first tick; any real speed differs from it.
        this.speed = 2.14748365E9F;
    }

    @Override
    public final void run() {
        // First run: take the initial velocity, limited to +/-2000
        if (this.speed == 2.14748365E9F) {
            if (Math.abs(this.initVelocity) > 2000.0F) {
                if (this.initVelocity > 0.0F)
                    this.speed = 2000.0F;
                else
                    this.speed = -2000.0F;
            } else {
                this.speed = this.initVelocity;
            }
        }

        if ((Math.abs(this.speed) >= 0.0F) && (Math.abs(this.speed) <= 20.0F)) {
            this.wheelView.stopScroll();
            this.wheelView.handler.sendEmptyMessage(2000);
            return;
        } else {
            // At speed 2000 the step is 20 pixels. The int cast truncates toward zero, so any
            // speed below 100 in magnitude moves 0 pixels while still decaying.
            int step = (int) (10.0F * this.speed / 1000.0F);
            this.wheelView.scrollOffset = (this.wheelView.scrollOffset - step);
            if (!this.wheelView.loop) {
                float itemSpan = this.wheelView.lineSpacingMultiplier * this.wheelView.itemHeight;
                // When not looping, the offset is pinned at the first or last item and the speed
                // becomes ±40. The decay below turns that into ±20, so the next run stops the
                // scroll.
                if (this.wheelView.scrollOffset <= (int) (-this.wheelView.initPosition * itemSpan)) {
                    this.speed = 40.0F;
                    this.wheelView.scrollOffset = (int) (-this.wheelView.initPosition * itemSpan);
                } else if (this.wheelView.scrollOffset >= (int) ((this.wheelView.getListData().size() - 1 - this.wheelView.initPosition) * itemSpan)) {
                    this.wheelView.scrollOffset = (int) ((this.wheelView.getListData().size() - 1 - this.wheelView.initPosition) * itemSpan);
                    this.speed = -40.0F;
                }
            }
            // Each run moves the speed 20 closer to zero. A clamped 2000 reaches 20 after 99
            // moving ticks.
            if (this.speed < 0.0F)
                this.speed = (20.0F + this.speed);
            else
                this.speed = (-20.0F + this.speed);

            this.wheelView.handler.sendEmptyMessage(1000);
        }

    }
}
