/*
 * Switches the camera screen's capture mode to the newly selected tab. Complete and cancel are
 * shown only when that tab already has a result: tab 1 once the record progress holds any time,
 * and tab 0 once outputPath holds a photo path. Every other case hides both buttons.
 */
package com.obvetro.socialgram.ui;

import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.widget.CustomTabWidget;

class CameraTabChangeListener implements CustomTabWidget.OnTabChangeListener {
    final CameraActivity activity;

    CameraTabChangeListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabChanged(int from, int to) {
        if ((to == 1 && activity.recordProgress.getTotalTime() > 0L) ||
                to == 0 && !TextUtils.isEmpty(activity.outputPath)) {
            activity.completeButton.setVisibility(View.VISIBLE);
            activity.cancelButton.setVisibility(View.VISIBLE);
        } else {
            activity.completeButton.setVisibility(View.GONE);
            activity.cancelButton.setVisibility(View.GONE);
        }
        activity.captureMode = to;
    }

    @Override
    public void onTabReselected(int position) {

    }
}
