/*
 * Publishes a share once the user confirms. It calls submit, saves the post to the database with
 * state 0, deletes temporary files, and returns the handle to the caller with result 1 under vid
 * for video or data for pictures.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;
import java.util.List;

class ShareConfirmListener implements WarningDialog.OkCallback {
    final ShareActivity activity;

    ShareConfirmListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onClickOkBtn() {
        this.activity.submit();
        // For video, the post is saved before its cover file is deleted. The output path is then
        // broadcast to ShareService's send action, the same one the cancel path uses.
        if (this.activity.isVideo) {
            DBAdapter db = new DBAdapter(this.activity);
            this.activity.videoHandle.setState(0);
            db.saveVideoPost(this.activity.videoHandle);
            String videoCoverPath = this.activity.videoHandle.getCoverPath();
            File coverFile = new File(videoCoverPath);
            coverFile.delete();
            String videoPath = this.activity.videoHandle.getOutputPath();
            Intent videoIntent = new Intent("com.obvetro.socialgram.service.ShareService.ACTION_CLICK_SEND_VID");
            videoIntent.putExtra("data", new VideoHandle(videoPath));
            activity.sendBroadcast(videoIntent);
            Intent intent = activity.getIntent();
            intent.putExtra("vid", this.activity.videoHandle);
            this.activity.setResult(1, intent);
        } else {
            DBAdapter db = new DBAdapter(this.activity);
            // The handle is marked not cancelled with state 0 before saving, so the stored row
            // carries those values.
            this.activity.picHandle.setCancel(false);
            this.activity.picHandle.setState(0);
            db.savePicPost(this.activity.picHandle);
            List<String> paths = this.activity.picHandle.getPaths();
            // Only a single-picture post has its source file deleted here. With several pictures,
            // the files are kept, while the cancel path deletes them all.
            if (paths.size() == 1) {
                String path0 = paths.get(0);
                File srcFile = new File(path0);
                if (srcFile != null) {
                    srcFile.delete();
                }
            }
            Intent intentStart = this.activity.getIntent();
            // The cancel flag is cleared again just before the handle goes into the result intent,
            // so the caller receives it as not cancelled.
            this.activity.picHandle.setCancel(false);
            intentStart.putExtra("data", this.activity.picHandle);
            this.activity.setResult(1, intentStart);
        }
        this.activity.finishWithAnimation();
    }

}
