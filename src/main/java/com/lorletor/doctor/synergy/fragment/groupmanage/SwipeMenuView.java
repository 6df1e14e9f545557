/*
 * Horizontal strip holding one red delete image button with 10dp side padding. A click briefly
 * disables the button and reports the stored position to its single listener, which
 * SwipeItemLayout sets to itself.
 */
package com.lorletor.doctor.synergy.fragment.groupmanage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorletor.doctor.R;

public class SwipeMenuView extends LinearLayout implements View.OnClickListener {

    /**
     * Set through SwipeItemLayout.setPosition and passed back unchanged with each click.
     */
    private int position;

    private OnSwipeItemClickListener listener;

    private ImageView deleteButton;

    public SwipeMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    private void initView() {
        this.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        deleteButton = new ImageView(getContext());
        deleteButton.setLayoutParams(params);
        deleteButton.setImageResource(R.drawable.ic_delete);
        deleteButton.setBackgroundColor(Color.RED);
        deleteButton.setOnClickListener(this);
        deleteButton.setPadding(dpToPx(10), 0, dpToPx(10), 0);
        this.addView(deleteButton);
    }

    private int dpToPx(int dp) {
        // Converts using the display density: at density 2.0, 10dp becomes 20px, and the cast
        // drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public void onClick(View v) {
        // The button stays disabled for 1000 ms, so taps within that second are not delivered and
        // do not reach the listener again.
        deleteButton.setEnabled(false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                deleteButton.setEnabled(true);
            }
        }, 1000);

        // Without a listener, a click only toggles the button's enabled state.
        if (listener != null)
            listener.onSwipeItemClick(getPosition());
    }

    public interface OnSwipeItemClickListener {
        void onSwipeItemClick(int position);
    }

    public void setOnSwipeItemClickListener(
            OnSwipeItemClickListener onSwipeItemClickListener) {
        this.listener = onSwipeItemClickListener;
    }


}
