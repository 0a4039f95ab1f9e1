/*
 * Drives a group of view animations from one source animation: when the watched animation starts,
 * the hint image rotates while the back and send views fade, and when it ends the directory list
 * is hidden.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class AlbumAnimationListener implements Animation.AnimationListener {
  final AlbumActivity activity;

  private final RotateAnimation rotateAnim;
  private final AlphaAnimation alphaAnim;

  AlbumAnimationListener(AlbumActivity activity, RotateAnimation rotateAnim,
      AlphaAnimation alphaAnim) {
    this.activity = activity;
    this.rotateAnim = rotateAnim;
    this.alphaAnim = alphaAnim;
  }

  @Override
  public void onAnimationStart(Animation animation) {
    // The same alpha animation instance is started on both backView and sendView, so the two fade
    // in step.
    activity.hintImage.startAnimation(rotateAnim);
    activity.backView.startAnimation(alphaAnim);
    activity.sendView.startAnimation(alphaAnim);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    // 不执行操作
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // GONE rather than INVISIBLE, so the list also stops taking layout space.
    activity.directoryListView.setVisibility(View.GONE);
  }

}
