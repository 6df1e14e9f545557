package com.lorletor.doctor.widget;

import android.view.View;
import android.view.animation.Animation;

import com.talbetix.imchat.chatview.VisibilityAnimationListener;

/**
 * The chat senders' name for VisibilityAnimationListener: plays the animation on a view and then
 * gives it the target visibility.
 */
public class VisibilityAnimator extends VisibilityAnimationListener {

    public VisibilityAnimator(Animation animation) {
        super(animation);
    }

    public void startAnimation(View view, int visibility) {
        setVisibilityAnimated(view, visibility);
    }
}
