/*
 * When the dialog is cancelled, removes the post from the database by its creation time and
 * returns it to the caller with result code 0. It then deletes each file in its path list and
 * finishes the activity.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;
import java.util.List;

class DiscardConfirmCallback implements WarningDialog.CancelCallback {

    final HandleIMGActivity activity;

    DiscardConfirmCallback(HandleIMGActivity handleIMGActivity) {
        this.activity = handleIMGActivity;
    }

    @Override
    public void onCancel() {
        new DBAdapter(this.activity).deletePost(this.activity.picHandle.getCreateTime(), true);
        Intent intent = this.activity.getIntent();
        intent.putExtra("data", this.activity.picHandle);
        // Unlike the delete path, this path sends result code 0 and removes the database row
        // rather than changing its state.
        this.activity.setResult(0, intent);
        List<String> paths = this.activity.picHandle.getPaths();
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                File file = new File((String) paths.get(i));
                if (file != null) {
                    file.delete();
                }
            }
        }
        this.activity.finishWithTransition();
    }
}
