/*
 * Back-to-top button that slides in and out with a bounce as a RecyclerView scrolls, and scrolls
 * the list to its first item when tapped while shown. The view is sized to the im_top bitmap, and
 * the image moves as this view's content scrolls by up to the image height. Nothing happens until
 * setRecyclerView is called. After that, a scroll listener compares the first fully visible
 * position with the visible flag and calls animateBounce, which flips the flag.
 */
package com.lorletor.doctor.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorletor.doctor.R;

/**
 * 回到顶部图标
 */
public class ScrollToTopView extends RelativeLayout implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView topImage;

    private boolean visible = true;// 显示状态

    /**
     * Taken from the decoded bitmap in pixels; the view measures itself to exactly this size.
     */
    private int imageHeight, imageWidth;// 图片高度
    private int bounceRange;// 跳动范围

    public ScrollToTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // 获取图片尺寸
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.im_top);
        imageHeight = bmp.getHeight();
        imageWidth = bmp.getWidth();
        // One image height, so a full offset moves the image completely outside the view's bounds.
        bounceRange = imageHeight;

        // 创建控件
        topImage = new ImageView(context);
        topImage.setBackgroundResource(R.drawable.im_top);
        topImage.setOnClickListener(this);
        addView(topImage);
    }

    /**
     * 执行上下跳动动画
     */
    private void animateBounce() {
        // With visible true, values run from bounceRange to 0 and slide the image up into place;
        // with it false, they run from 0 to bounceRange and slide it down and out. The flag flips
        // as the animation starts, so false means the image is shown.
        ValueAnimator animator = visible ? ValueAnimator.ofInt(bounceRange, 0) : ValueAnimator.ofInt(0, bounceRange);
        // A quarter sine cycle: progress rises from 0 to 1 and slows near the end.
        animator.setInterpolator(new CycleInterpolator(0.25f));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int offY = (Integer) animation.getAnimatedValue();
                // A negative scroll moves the content down by offY pixels.
                scrollTo(0, -offY);
            }
        });
        animator.start();
        visible = !visible;
    }

    @Override
    public void onClick(View v) {
        if (recyclerView == null) {
            return;
        }

        // Acts only while the image has been slid into place.
        if (!visible) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * 测量
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever the parent measured, so the layout size always equals the bitmap's
        // size.
        setMeasuredDimension(imageWidth, imageHeight);
    }

    /**
     * 监听该列表控制显示
     *
     * @param target
     */
    public void setRecyclerView(RecyclerView target) {
        this.recyclerView = target;
        // The cast in the listener needs the list to use a LinearLayoutManager or a subclass of
        // it.
        target.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Above 0, it animates only while visible is true. Otherwise it animates only while
                // visible is false.
                if (((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() > 0) {
                    if (visible) {
                        animateBounce();
                    }
                } else {
                    if (!visible) {
                        animateBounce();
                    }
                }
            }
        });
    }

}
