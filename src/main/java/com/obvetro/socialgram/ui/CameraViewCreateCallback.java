/*
 * Reacts to the camera GL view's creation result. On success it posts CameraFilterRunnable to the
 * UI thread to apply the current filter; on failure it only logs an error.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.media.CameraGLSurfaceView;

class CameraViewCreateCallback implements CameraGLSurfaceView.ViewCreateListener {
    final CameraActivity activity;

    CameraViewCreateCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onViewCreated(boolean success) {
        if (success) {
            Logger2.info(Logger2.defaultTag, "view create OK"+Thread.currentThread().getName());
            activity.runOnUiThread(new CameraFilterRunnable(this));
        } else {
            Logger2.error(Logger2.defaultTag, "view create failed!");
        }
    }
}
