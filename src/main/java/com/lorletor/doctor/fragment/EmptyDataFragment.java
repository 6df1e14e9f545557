/*
 * Displays a placeholder screen made of an image, a message and an optional button, configured
 * through fragment arguments. initView copies the "text", "btnText", "isBtnShow" and "imgResId"
 * arguments into fields, and initData then applies them to the views bound by @ViewId. A press on
 * the button is forwarded to the listener given to setClickListener. That listener is read at
 * click time, so it may be set before or after the views exist.
 */
package com.lorletor.doctor.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.doctor.R;
import com.lorletor.doctor.base.BaseFragment;
import com.lorletor.doctor.helper.OnIndexSelectedListener;

/**
 * Shows an image, a text and an optional button when there is no data.
 */
public class EmptyDataFragment extends BaseFragment {
    @ViewId(R.id.fragmentEmptyData_iv_img)
    private ImageView imageView;
    @ViewId(R.id.fragmentEmptyData_tv_text)
    private TextView  textView;
    @ViewId(R.id.fragmentEmptyData_btn) private Button button;
    private String  text;
    private String buttonText;
    /**
     * -1 means no image argument was given, so initData leaves the layout's own image in place.
     */
    private int     imageResId     = -1;
    private boolean showButton     = false;
    private OnIndexSelectedListener clickListener;

    @Override
    protected void initView() {

        Bundle bundle = getArguments();
        if ( bundle != null ) {
            text = bundle.getString("text");
            buttonText = bundle.getString("btnText");
            showButton = bundle.getBoolean("isBtnShow", false);
            imageResId = bundle.getInt("imgResId", -1);
        }

    }

    @Override
    protected void initData() {
        if ( imageResId != -1 ) {
            imageView.setImageResource(imageResId);
        }
        if ( !TextUtils.isEmpty(text) ) {
            textView.setText(text);
        }
        // The button stays hidden unless the arguments set isBtnShow to true, but its click
        // handler is attached either way.
        button.setVisibility(showButton ? View.VISIBLE : View.GONE);
        button.setOnClickListener(this);
        if ( !TextUtils.isEmpty(buttonText) ) {
            button.setText(buttonText);
        }

    }

    public void setClickListener(OnIndexSelectedListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_emptydata;
    }

    @Override
    protected boolean isHeadBarEnabled() {
        return false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragmentEmptyData_btn:
                if ( clickListener != null ) {
                    // The button's own view id is passed as the index, so a listener can tell this
                    // press apart from other indices.
                    clickListener.onIndexSelected(R.id.fragmentEmptyData_btn);
                }
                break;
        }
    }
}
