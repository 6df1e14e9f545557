/*
 * Overlays a transparent full-size view on an activity's content root and paints every
 * ParticleAnimator in its list on each draw pass. attachTo creates the view and adds it to that
 * root, and onDraw hands the canvas to each animator's draw in list order, so later animators
 * paint over earlier ones. The offsets array and the finish listener are only stored here.
 */
package com.lorletor.draggridview.ExplosionField;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 在界面中插入一个透明View 让其执行爆炸动画
 */
public class ExplosionField extends View {

    private List<ParticleAnimator> particleAnimators = new ArrayList<>();
    private int[] offsets = new int[2];
    private FinishListener finishListener;

    /**
     * Casts the activity's content root to a ViewGroup and appends the new field with match-parent
     * width and height, so it covers the whole content area and draws after the children added
     * before it.
     */
    public static ExplosionField attachTo(Activity activity) {
        ViewGroup rootView = (ViewGroup) activity.findViewById(android.R.id.content);
        ExplosionField explosionField = new ExplosionField(activity);
        rootView.addView(explosionField, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return explosionField;
    }

    public ExplosionField(Context context) {
        super(context);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExplosionField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Both entries of offsets receive the same DensityUtil.dpToPx(32) result, whichever
        // constructor ran.
        Arrays.fill(offsets, DensityUtil.dpToPx(32));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each animator's draw returns false without painting while it is not started, so idle
        // entries cost only the call.
        for (ParticleAnimator particleAnimator : particleAnimators) {
            particleAnimator.draw(canvas);
        }
    }

    public void setFinishLIstener(FinishListener listener) {
        this.finishListener = listener;
    }

    public interface FinishListener {
    }
}
