/*
 * Restyles the album activity's selection count badge each time its text changes, reading the text
 * as an integer. One to nine shows a fixed 15dp red circle. Zero or less hides the badge. Anything
 * larger becomes a red rounded shape that wraps its content, with 5dp side padding.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.socialgram.utils.DisplayUtils;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.VersionCompat;

class CountBadgeWatcher implements TextWatcher {
	final AlbumActivity activity;
	CountBadgeWatcher(AlbumActivity activity) {
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// parseInt throws NumberFormatException on empty or non-numeric text, so the badge text
		// must always be a whole number.
		int number = Integer.parseInt(s.toString());
		if (number > 0 && number <= 9) {
			// A single digit fits a fixed square. Width and height are pinned equal and padding is
			// cleared so the circle stays round.
			ViewGroup.LayoutParams params = activity.selectCountView.getLayoutParams();
			params.width = DisplayUtils.dpToPx(15);
			params.height = DisplayUtils.dpToPx(15);
			activity.selectCountView.setLayoutParams(params);
			activity.selectCountView.setPadding(0, 0, 0, 0);
			GradientDrawable drawable = ImageUtils.createCircleDrawable(Color.RED);
			VersionCompat.setViewBackground(activity.selectCountView, drawable);
			activity.selectCountView.setVisibility(View.VISIBLE);
		} else if (number <= 0) {
			activity.selectCountView.setVisibility(View.GONE);
		} else {
			// Ten or more needs room for extra digits, so the size wraps the content. Eight copies
			// of this 10dp value are passed for the rounding.
			int roundRect = DisplayUtils
					.dpToPx(10);
			ViewGroup.LayoutParams params = activity.selectCountView.getLayoutParams();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			activity.selectCountView.setLayoutParams(params);
			int paddingHorizontal = DisplayUtils.dpToPx(5);
			int paddingVertical = DisplayUtils.dpToPx(0);
			activity.selectCountView.setPadding(paddingHorizontal,
					paddingVertical, paddingHorizontal, paddingVertical);
			GradientDrawable drawable = ImageUtils
					.createRoundedColorDrawable(
							Color.RED,
							new float[] { roundRect, roundRect, roundRect,
									roundRect, roundRect, roundRect,
									roundRect, roundRect });
			VersionCompat
					.setViewBackground(
							activity.selectCountView, drawable);
			activity.selectCountView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
