/*
 * Handles the answer to an autofocus request made by the surface callback: only a successful focus
 * reapplies the activity's camera setup and then cancels autofocus.
 */
package com.obvetro.socialgram.ui;

import android.hardware.Camera;

class CameraAutoFocusListener implements Camera.AutoFocusCallback {
    final CameraSurfaceCallback callback;

    CameraAutoFocusListener(CameraSurfaceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAutoFocus(boolean result, Camera camera) {
        if (result) {
            callback.activity.setUpCamera();
            callback.activity.camera.cancelAutoFocus();
        }
    }
}
