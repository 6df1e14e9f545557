/*
 * Animates a view toward a target visibility: setVisibilityAnimated makes the view visible, plays
 * the animation on it, and onAnimationEnd applies the requested visibility. One Animation instance
 * is reused for every call, and this object registers itself as its listener at construction.
 */
package com.talbetix.imchat.chatview;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener implements Animation.AnimationListener {

    private int targetVisibility;
    private View view;
    private Animation animation;

    public VisibilityAnimationListener(Animation animation) {
        setAnimation(animation);
    }

    private void setAnimation(Animation animation) {
        this.animation = animation;
        this.animation.setAnimationListener(this);
    }

    public void setVisibilityAnimated(View container, int visibility) {
        // No-op when the view already has the requested visibility; otherwise it is shown first so
        // the animation can be seen even when hiding.
        if (container.getVisibility() != visibility) {
            if (container.getVisibility() != View.VISIBLE)
                container.setVisibility(View.VISIBLE);

            this.targetVisibility = visibility;

            // A started or finished run is cancelled before restarting the shared animation.
            if (animation.hasStarted() || animation.hasEnded())
                animation.cancel();

            view = container;
            view.startAnimation(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.view.setVisibility(targetVisibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

}
