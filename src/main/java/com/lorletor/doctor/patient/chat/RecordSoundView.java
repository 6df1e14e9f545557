/*
 * Builds a full-screen popup that shows one sound-playing animation centred on screen. Every
 * constructor ends in initView, which creates the container first and only then calls
 * configureWindow, because that step installs the container as the content view. The window is
 * neither focusable nor outside-touchable, so it does not take keyboard focus from the screen
 * beneath it.
 */
package com.lorletor.doctor.patient.chat;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lorletor.doctor.R;

/** 正在播放的语音 */
public class RecordSoundView extends PopupWindow {

    RelativeLayout container;

    public RecordSoundView(Context context) {
        super(context);
        initView(context);
    }

    public RecordSoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordSoundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void configureWindow() {
        setContentView(container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0xffffff));
        setOutsideTouchable(false);
        setFocusable(false);
    }

    private void initView(Context context) {
        container = new RelativeLayout(context);
        container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(context);
        RelativeLayout.LayoutParams imlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The drawable must be an animation-list: the next line casts the background to
        // AnimationDrawable and starts it, and throws ClassCastException for any other type.
        imageView.setBackgroundResource(R.drawable.anim_playing_sound);
        ((AnimationDrawable) imageView.getBackground()).start();
        container.addView(imageView, imlp);
        configureWindow();
    }

}
