/*
 * Drives the shutter button according to the selected tab. On tab 0, holding the button records
 * video through the progress bar. On tab 1, releasing it takes a photo handled by the activity's
 * picture callback. Every touch is consumed.
 */
package com.obvetro.socialgram.ui;

import android.view.MotionEvent;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.ToastUtils;

class RecordTouchListener implements View.OnTouchListener {
    final PhoRecActivity activity;

    RecordTouchListener(PhoRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (activity.selectedTab) {
            case 0:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press during recording does not restart the timing or the progress.
                        if (!activity.recording) {
                            activity.touchDownTime = System.currentTimeMillis();
                            activity.recordButton.startAnimation(activity.zoomInAnimation);
                            activity.progressBar.start();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        activity.recordButton.startAnimation(activity.zoomOutAnimation);
                        activity.touchUpTime = System.currentTimeMillis();
                        // Presses shorter than one second count as a tap: down at 10000 and up at
                        // 10600 gives 600 ms, so a hint is shown and the bar cleared rather than
                        // discarded.
                        if (activity.touchUpTime - activity.touchDownTime < 1000L) {
                            ToastUtils.showWarning(activity.getString(R.string.recvid_long_press));
                            activity.progressBar.clear();
                        } else {
                            activity.progressBar.discard();
                        }

                        break;
                }
                break;

            case 1:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        activity.recordButton.startAnimation(activity.zoomOutAnimation);
                        // Only ACTION_UP fires the shot, so one tap takes one photo.
                        activity.camera.takePicture(null, null, activity.pictureCallback);
                        break;
                }
                break;
        }
        return true;
    }
}
