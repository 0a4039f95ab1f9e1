/*
 * When deletion is confirmed, sets the post's state to 0 and saves it instead of removing the row,
 * then deletes each file in its path list. It then returns the post to the caller with result code
 * 1 and finishes the activity.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;
import java.util.List;

class DeleteConfirmListener implements WarningDialog.OkCallback {

    final HandleIMGActivity activity;

    DeleteConfirmListener(HandleIMGActivity handleIMGActivity) {
        this.activity = handleIMGActivity;
    }

    @Override
    public void onClickOkBtn() {
        DBAdapter adapter = new DBAdapter(this.activity);
        this.activity.picHandle.setState(0);
        adapter.savePicPost(this.activity.picHandle);
        List<String> paths = this.activity.picHandle.getPaths();
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                File file = new File((String) paths.get(i));
                if (file != null) {
                    // File.delete reports failure by returning false, and that result is ignored
                    // here, so a missing file does not stop the loop.
                    file.delete();
                }
            }
        }
        Intent intent = this.activity.getIntent();
        intent.putExtra("data", this.activity.picHandle);
        this.activity.setResult(1, intent);
        this.activity.finishWithTransition();
    }
}
