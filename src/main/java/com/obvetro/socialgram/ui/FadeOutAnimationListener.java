/*
 * Chains companion animations to a driving animation on the album fragment. When it starts, the
 * hint icon rotates, and the close button and finish view fade using one shared alpha animation.
 * When it ends, the directory list is hidden.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class FadeOutAnimationListener implements Animation.AnimationListener {
    final AlbumFragment owner;
    private final RotateAnimation rotateAnimation;
    private final AlphaAnimation fadeAnimation;

    FadeOutAnimationListener(AlbumFragment owner, RotateAnimation rotateAnimation, AlphaAnimation fadeAnimation) {

        this.owner = owner;
        this.rotateAnimation = rotateAnimation;
        this.fadeAnimation = fadeAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {

        // The same AlphaAnimation instance is started on two views, so both fade in step.
        owner.hintIcon.startAnimation(rotateAnimation);
        owner.closeButton.startAnimation(fadeAnimation);
        owner.finishView.startAnimation(fadeAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // The list becomes GONE only after the animation ends, so it stays visible while the
        // animation plays.
        owner.directoryList.setVisibility(View.GONE);
    }
}
