/*
 * When the exit warning dialog is cancelled, deletes the post matching the handle's creation time
 * and returns the video handle in the activity's intent with RESULT_CANCELED. It then closes the
 * activity with its exit animation.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.widget.WarningDialog;

class ExitConfirmListener implements WarningDialog.CancelCallback {

    final HandleVideoActivity activity;

    ExitConfirmListener(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        new DBAdapter(activity).deletePost(activity.videoHandle.getCreateTime(), true);
        Intent intent = activity.getIntent();
        intent.putExtra("data", activity.videoHandle);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.exitWithAnimation();
    }
}
