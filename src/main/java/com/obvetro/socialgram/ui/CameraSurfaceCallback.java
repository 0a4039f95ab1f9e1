/*
 * Ties the camera's lifetime to the preview surface of the capture activity. A new surface opens
 * the camera for the activity's chosen facing and applies its setup, a surface change requests
 * autofocus, and a destroyed surface releases the camera. A failure in opening or focusing shows a
 * permission warning with the exception message and leaves the screen.
 */
package com.obvetro.socialgram.ui;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class CameraSurfaceCallback implements SurfaceHolder.Callback {
    final PhoRecActivity activity;

    CameraSurfaceCallback(PhoRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // An already open camera is reused, so a surface recreated while the camera is still
            // held does not open it a second time.
            if (activity.camera == null) {
                activity.camera = Camera.open(activity.cameraFacing);
            }
            activity.setUpCamera();
        } catch (Exception e) {
            ToastUtils.showWarning(
                activity.getString(R.string.customtoast_permission_hint_rec, e.getMessage()));
            activity.onBackPressed();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            if (activity.camera != null) {
                activity.camera.autoFocus(new CameraAutoFocusListener(this));
            }
        } catch (Exception e) {
            ToastUtils.showWarning(
                activity.getString(R.string.customtoast_permission_hint_rec, e.getMessage()));
            activity.onBackPressed();
        }
    }
}
