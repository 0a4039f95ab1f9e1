/*
 * Receives the result of a tap-to-focus request started by CameraTouchListener and logs the
 * normalized point either way. When focusing fails, it switches the camera to continuous video
 * focus mode.
 */
package com.obvetro.socialgram.ui;

import android.hardware.Camera;

import com.obvetro.socialgram.utils.Logger2;

class FocusCallback implements Camera.AutoFocusCallback {
    final CameraTouchListener parent;
    private final float x;
    private final float y;

    FocusCallback(CameraTouchListener parent, float x, float y) {
        this.parent = parent;
        this.x = x;
        this.y = y;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (success) {
            Logger2.error(Logger2.defaultTag, String.format("Focus OK, pos: %g, %g", x, y));
        } else {
            Logger2.error(Logger2.defaultTag, String.format("Focus failed, pos: %g, %g", x, y));
            parent.activity.cameraView.getCameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
    }
}
