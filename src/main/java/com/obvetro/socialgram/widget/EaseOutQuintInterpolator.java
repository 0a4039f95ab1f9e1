/*
 * Ease-out curve (t-1)^5+1: an input of 0 gives 0, 0.5 gives 0.96875, and 1 gives 1.
 */
package com.obvetro.socialgram.widget;

import android.view.animation.Interpolator;

class EaseOutQuintInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * t + 1.0f;
	}
}
