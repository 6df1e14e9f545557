/*
 * Builds a head bar in code as one horizontal row: a back image or left text, a weighted title, a
 * more image and a more text, then a right group holding a right text and a right image. Every
 * part sends its clicks to this view, which maps each to a ViewHeadType and forwards it to the
 * single OnClickListener. Clicks on the right group are dropped while its text is shown but
 * disabled. The setters show or hide parts and change texts and images, and refresh asks for a new
 * layout.
 */
package com.lorletor.doctor.base;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.doctor.R;

/**
 * 自定义头部: back button (or a text) on the left, the title in the middle, a text and an image on
 * the right, and a "more" image or text. A click on a part reaches the OnClickListener with its ViewHeadType.
 */
public class ViewHeadBar extends LinearLayout implements View.OnClickListener {

    /**
     * The back image and left text both map to LEFT_DEFAULT, the more image and more text both map
     * to IMAGE_MORE, and the right group maps to RIGHT_DEFAULT.
     */
    public enum ViewHeadType {
        LEFT_DEFAULT, CENTER_TEXT, RIGHT_DEFAULT, IMAGE_MORE
    }

    public interface OnClickListener {
        void onClick(View v, ViewHeadType whichType);
    }

    private final ImageView leftButton;
    private final TextView leftText;
    /**
     * These fields are public, so screens can style or reach the title and the right parts
     * directly.
     */
    public final TextView titleView;
    public final LinearLayout rightView;
    public final TextView tvRight;
    private final ImageView rightImage;
    private final ImageView moreImage;
    private final TextView moreText;
    private OnClickListener listener;

    public ViewHeadBar(Context context) {
        this(context, null);
    }

    public ViewHeadBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        // This is 8 dp in pixels, e.g. 24 px at density 3. The minimum height is six of it, 48 dp,
        // and the same value pads the left and right.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setMinimumHeight(padding * 6);
        setPadding(padding, 0, padding, 0);
        leftButton = new ImageView(context);
        leftButton.setImageResource(android.R.drawable.ic_media_previous);
        leftText = text(context, 16);
        leftText.setVisibility(GONE);
        titleView = text(context, 18);
        titleView.setGravity(Gravity.CENTER);
        tvRight = text(context, 16);
        // a right text the screen turned off (发送 with nobody picked) shows pale
        tvRight.setTextColor(getResources().getColorStateList(R.color.head_text));
        rightImage = new ImageView(context);
        moreImage = new ImageView(context);
        moreText = text(context, 16);
        moreText.setPadding(padding, 0, padding, 0);
        moreText.setGravity(Gravity.CENTER_VERTICAL);
        // All right and more parts start hidden, and the setters show them.
        tvRight.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        moreImage.setVisibility(GONE);
        moreText.setVisibility(GONE);
        // The right text and image share this container. Neither child listens to clicks, so a tap
        // on either reaches onClick as rightView.
        rightView = new LinearLayout(context);
        rightView.setGravity(Gravity.CENTER_VERTICAL);
        rightView.addView(tvRight);
        rightView.addView(rightImage);
        addView(leftButton);
        addView(leftText);
        // Width 0 with weight 1 gives the title all the width the side parts leave.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(moreImage);
        addView(moreText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(rightView);
        leftButton.setOnClickListener(this);
        leftText.setOnClickListener(this);
        titleView.setOnClickListener(this);
        // Only the container listens, not tvRight or rightImage.
        rightView.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        moreText.setOnClickListener(this);
        // Called last, so the background is set once all parts are added.
        initStyle();
    }

    private static TextView text(Context context, int size) {
        TextView view = new TextView(context);
        view.setTextSize(size);
        view.setTextColor(Color.WHITE);
        return view;
    }

    /** 默认样式: white texts on the app's blue */
    public void initStyle() {
        setBackgroundColor(0xff2a8ceb);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, every click is ignored.
        if (listener == null) {
            return;
        }
        if (v == leftButton || v == leftText) {
            listener.onClick(v, ViewHeadType.LEFT_DEFAULT);
        } else if (v == titleView) {
            listener.onClick(v, ViewHeadType.CENTER_TEXT);
        } else if (v == moreImage || v == moreText) {
            listener.onClick(v, ViewHeadType.IMAGE_MORE);
        } else if (tvRight.getVisibility() == VISIBLE && !tvRight.isEnabled()) {
            // the right part's text is turned off: a tap on it is no click
            return;
        } else {
            // Only rightView is left at this point. It passes when tvRight is hidden or enabled,
            // so an image-only right part is clickable whenever the container is enabled.
            listener.onClick(v, ViewHeadType.RIGHT_DEFAULT);
        }
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    /**
     * Shows a text in place of the back image; hideLeftTextView reverses this.
     */
    public void setLeftTextView(int resId) {
        leftText.setText(resId);
        leftText.setVisibility(VISIBLE);
        leftButton.setVisibility(GONE);
    }

    public void hideLeftTextView() {
        leftText.setVisibility(GONE);
        leftButton.setVisibility(VISIBLE);
    }

    public void hideLeftButton() {
        // INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
        leftButton.setVisibility(INVISIBLE);
    }

    public void setRightTextView(String text) {
        tvRight.setText(text);
        tvRight.setVisibility(VISIBLE);
        // The container is shown too, because hideRight may have hidden it.
        rightView.setVisibility(VISIBLE);
    }

    public void setRightTextView(int resId) {
        setRightTextView(getResources().getString(resId));
    }

    /** the "more" entry as a text beside the right part: its click is IMAGE_MORE */
    public void setRightText(String text) {
        // This is the more text placed before the right group, so its click arrives as IMAGE_MORE,
        // not RIGHT_DEFAULT.
        moreText.setText(text);
        moreText.setVisibility(VISIBLE);
    }

    public void setRightTextViewTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setRightImageView(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(VISIBLE);
        rightView.setVisibility(VISIBLE);
    }

    /** whether a click on the right part is taken */
    public void setRightImageViewClick(boolean clickable) {
        // A disabled container also ignores taps on the right text and image, because those taps
        // land on it.
        rightView.setClickable(clickable);
        rightView.setEnabled(clickable);
    }

    public void hideRightImageView() {
        rightImage.setVisibility(GONE);
    }

    /**
     * Hides both right children but leaves the container visible; hideRight hides the container
     * itself.
     */
    public void hideRightView() {
        tvRight.setVisibility(GONE);
        rightImage.setVisibility(GONE);
    }

    public void hideRight() {
        rightView.setVisibility(GONE);
    }

    public LinearLayout getRightLayout() {
        return rightView;
    }

    public void setMoreImageView(int resId) {
        moreImage.setImageResource(resId);
        moreImage.setVisibility(VISIBLE);
    }

    /** 重新绘制 after its parts changed */
    public void refresh() {
        // requestLayout measures again after visibility or text changes, and invalidate redraws.
        requestLayout();
        invalidate();
    }
}
