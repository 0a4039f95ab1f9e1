/*
 * Runs when the zero-length animation set by SharePopup.show ends, and installs the visible
 * entrance: a 150 ms bounce from 100 pixels below to the resting place.
 */
package com.obvetro.socialgram.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import com.obvetro.socialgram.R;

class SharePopupAnimationListener implements Animation.AnimationListener {
	final SharePopup sharePopup;

	SharePopupAnimationListener(SharePopup sharePopup) {
		this.sharePopup = sharePopup;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The Y coordinates here are absolute pixels (type 0), unlike the parent-relative start
		// used in show.
		TranslateAnimation tas = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
				0, 0, 100, 0, 0);
		tas.setDuration(150);
		tas.setRepeatCount(0);
		tas.setInterpolator(new BounceInterpolator());
		View contentView = sharePopup.popupWindow.getContentView();
		GridView gridView = (GridView) contentView
				.findViewById(R.id.gv_platforms);
		LayoutAnimationController controller = new LayoutAnimationController(
				tas);
		controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
		// Each grid cell starts 0.1 of the 150 ms duration, that is 15 ms, after the one before
		// it, in normal order.
		controller.setDelay(0.1f);
		gridView.setLayoutAnimation(controller);

		TextView cancel = (TextView) contentView
				.findViewById(R.id.tv_cancel);
		cancel.setAnimation(tas);
	}
}
