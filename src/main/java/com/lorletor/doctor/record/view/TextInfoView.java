package com.lorletor.doctor.record.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * description : 病历文字信息的view
 * <p>
 * A title and a content text: side by side (horizontal, e.g. "姓名  张三") or the content under the
 * title (vertical). The title is hidden while it is empty.
 */
public class TextInfoView extends BaseInfoView {

    private TextView titleView;
    private TextView contentView;

    public TextInfoView(Context context) {
        super(context);
    }

    public TextInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called from the BaseInfoView constructor, so the view fields must stay without initializers.
     */
    @Override
    protected void initView() {
        super.initView();
        setLayoutParams(new LayoutParams(matchParent, wrapContent));
        titleView = new TextView(getContext());
        titleView.setVisibility(GONE);
        contentView = new TextView(getContext());
        addView(titleView);
        addView(contentView);
    }

    @Override
    public BaseInfoView setTitle(String title) {
        return setTitleText(title);
    }

    @Override
    public BaseInfoView setSubTitle(String value) {
        return setContentText(value);
    }

    @Override
    public BaseInfoView setTextColor(int textColor) {
        titleView.setTextColor(textColor);
        return this;
    }

    @Override
    public BaseInfoView setSubTitleColor(int value) {
        contentView.setTextColor(value);
        return this;
    }

    @Override
    public BaseInfoView setTextSizePx(int size) {
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    @Override
    public BaseInfoView setSubTitleSize(int subTitleSize) {
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
        return this;
    }

    public TextInfoView setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
        return this;
    }

    public TextInfoView setContentText(String content) {
        contentView.setText(content);
        return this;
    }

    /**
     * One line holding just the content; a title set afterwards goes in front of it.
     */
    public TextInfoView useSingleStyle() {
        setOrientationValue(HORIZONTAL);
        return setTitleText(null);
    }

    /**
     * One line of label (the title) and value (the content).
     */
    public TextInfoView useLabelValueStyle() {
        setOrientationValue(HORIZONTAL);
        return this;
    }

    /**
     * Space between the title and the content, in dp.
     */
    public TextInfoView setSpacing(int dp) {
        titleView.setPadding(0, 0, dpToPx(getContext(), dp), 0);
        return this;
    }

    public TextInfoView setContentPaddingDp(int left, int top, int right, int bottom) {
        contentView.setPadding(dpToPx(getContext(), left), dpToPx(getContext(), top),
                dpToPx(getContext(), right), dpToPx(getContext(), bottom));
        return this;
    }

    public TextInfoView setContentPaddingTop(int dp) {
        return setContentPaddingDp(0, dp, 0, 0);
    }

    /**
     * Extra space between the content's lines, in dp.
     */
    public TextInfoView setContentLineSpacing(int dp) {
        contentView.setLineSpacing(dpToPx(getContext(), dp), 1);
        return this;
    }

    /**
     * Margins in px on the left and right of the whole view, in its parent.
     */
    public TextInfoView setLeftMargin(int margin) {
        ((MarginLayoutParams) getLayoutParams()).leftMargin = margin;
        return this;
    }

    public TextInfoView setRightMargin(int margin) {
        ((MarginLayoutParams) getLayoutParams()).rightMargin = margin;
        return this;
    }
}
