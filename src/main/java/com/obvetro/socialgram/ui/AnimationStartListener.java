/*
 * Starts the album header animations when another animation begins. The hint icon gets the
 * rotation, the close button and finish view share one alpha animation, and the directory list is
 * made visible. The end and repeat callbacks do nothing.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class AnimationStartListener implements Animation.AnimationListener {
    private final RotateAnimation rotateAnimation;
    private final AlphaAnimation alphaAnimation;
    final AlbumFragment fragment;

    AnimationStartListener(AlbumFragment fragment, RotateAnimation rotateAnimation, AlphaAnimation alphaAnimation) {
        this.fragment = fragment;
        this.rotateAnimation = rotateAnimation;
        this.alphaAnimation = alphaAnimation;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fragment.hintIcon.startAnimation(rotateAnimation);
        fragment.closeButton.startAnimation(alphaAnimation);
        fragment.finishView.startAnimation(alphaAnimation);
        // Showing the list in onAnimationStart lets it appear while the animations run.
        fragment.directoryList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
