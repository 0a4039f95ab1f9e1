/*
 * Runs when OK is pressed in the trim confirmation dialog. It returns the edited videoHandle as
 * result code 1, saves it through DBAdapter, then leaves with an animation.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.widget.WarningDialog;

class ConfirmTrimClickListener implements WarningDialog.OkCallback {
    final HandleVideoActivity activity;

    ConfirmTrimClickListener(HandleVideoActivity handleVideoActivity) {
        activity = handleVideoActivity;
    }

    @Override
    public void onClickOkBtn() {
        Intent data = activity.getIntent();
        data.putExtra("data", activity.videoHandle);
        activity.setResult(1, data);
        DBAdapter adapter = new DBAdapter(activity);
        // State 0 and the pending filter are set on the handle before it is saved below.
        activity.videoHandle.setState(0);
        activity.videoHandle.setFilter(activity.pendingPath);
        // Ratios are clamped to 0..1 and then put in order. For example, start -0.1 and end 1.3
        // become 0 and 1, and start 0.8 and end 0.2 are swapped to 0.2 and 0.8.
        if (activity.startRatio < 0.0f) {
            activity.startRatio = 0.0f;
        }
        if (activity.endRatio > 1.0f) {
            activity.endRatio = 1.0f;
        }
        if (activity.startRatio > activity.endRatio) {
            float temp = activity.startRatio;
            activity.startRatio = activity.endRatio;
            activity.endRatio = temp;
        }
        activity.videoHandle.setStartRatio(activity.startRatio);
        activity.videoHandle.setEndRatio(activity.endRatio);
        adapter.saveVideoPost(activity.videoHandle);
        activity.exitWithAnimation();
    }
}
