/*
 * Reacts to the camera surface view reporting that it was created. On success it logs the calling
 * thread's name and posts a FilterApplyRunnable to the hosting activity; on failure it only logs
 * an error.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.widget.media.CameraGLSurfaceView;

class CameraViewCreateCallback2 implements CameraGLSurfaceView.ViewCreateListener {


    final SurfaceFragment fragment;

     CameraViewCreateCallback2(SurfaceFragment surfaceFragment) {
        this.fragment = surfaceFragment;
    }

    @Override
    public void onViewCreated(boolean success) {
        if (success) {
            Logger2.info(Logger2.defaultTag,
                    "view create OK" + Thread.currentThread().getName());
            // runOnUiThread moves the follow-up work onto the UI thread, whichever thread this
            // callback arrived on.
            this.fragment.getActivity().runOnUiThread(new FilterApplyRunnable(this));
        } else {
            Logger2.error(Logger2.defaultTag, "view create failed!");
        }
    }
}
