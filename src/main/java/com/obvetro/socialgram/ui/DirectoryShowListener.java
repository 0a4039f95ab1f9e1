/*
 * Listener for the animation that reveals the album's directory list. When that animation starts,
 * it starts the given rotation on the hint image and one shared alpha animation on both the back
 * and send views, then makes the directory list visible. Repeat and end do nothing.
 */
package com.obvetro.socialgram.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

class DirectoryShowListener implements Animation.AnimationListener {

	final AlbumActivity activity;
	private final RotateAnimation rotateAnim;
	private final AlphaAnimation alphaAnim;

	DirectoryShowListener(AlbumActivity activity, RotateAnimation rotateAnim,
			AlphaAnimation alphaAnim) {
		this.activity = activity;
		this.rotateAnim = rotateAnim;
		this.alphaAnim = alphaAnim;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.hintImage.startAnimation(rotateAnim);
		activity.backView.startAnimation(alphaAnim);
		activity.sendView.startAnimation(alphaAnim);
		activity.directoryListView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

}
