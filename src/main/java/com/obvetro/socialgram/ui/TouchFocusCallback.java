/*
 * Reports the result of a tap-to-focus request at a point given in fractions of the preview size,
 * logging both outcomes at error level.
 */
package com.obvetro.socialgram.ui;

import android.hardware.Camera;

import com.obvetro.socialgram.utils.Logger2;

class TouchFocusCallback implements Camera.AutoFocusCallback {

	final SurfaceTouchListener touchListener;
	private final float posX;
	private final float posY;

	TouchFocusCallback(SurfaceTouchListener listener, float x, float y) {
		this.touchListener = listener;
		this.posX = x;
		this.posY = y;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (success) {
			Logger2.error(Logger2.defaultTag, String.format("Focus OK, pos: %g, %g", posX, posY));
		} else {
			Logger2.error(Logger2.defaultTag, String.format("Focus failed, pos: %g, %g", posX, posY));
			// After a failed focus the camera is put into continuous video focus mode rather than
			// retrying the point.
			touchListener.fragment.cameraView.getCameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		}
	}
}
