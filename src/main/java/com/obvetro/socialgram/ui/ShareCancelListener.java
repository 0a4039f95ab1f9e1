/*
 * Discards a share draft when the user cancels the warning dialog. For pictures, it deletes every
 * image file, deletes the saved post when there is more than one image, and returns the picture
 * handle with result 0. For a video, it deletes the cover, broadcasts the output path to
 * ShareService's send action, and returns result 0.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.model.VideoHandle;
import com.obvetro.socialgram.widget.WarningDialog;

import java.io.File;
import java.util.List;

class ShareCancelListener implements WarningDialog.CancelCallback {
    final ShareActivity activity;

    ShareCancelListener(ShareActivity activity) {
        this.activity = activity;
    }

    public void onCancel() {
        if (!this.activity.isVideo) {
            List<String> paths = this.activity.picHandle.getPaths();
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                File srcFile = new File(path);
                if (srcFile != null) {
                    srcFile.delete();
                }
            }
            // Only a post with several pictures has its database row removed, found by its
            // creation time. A single picture only loses its file.
            if (paths.size() > 1) {
                DBAdapter db = new DBAdapter(this.activity);
                db.deletePost(this.activity.picHandle.getCreateTime(), true);
            }
            Intent intentCancel = activity.getIntent();
            intentCancel.putExtra("data", activity.picHandle);
            this.activity.setResult(0, intentCancel);
        } else {
            String videoCoverPath = this.activity.videoHandle.getCoverPath();
            File coverFile = new File(videoCoverPath);
            coverFile.delete();
            String videoPath = this.activity.videoHandle.getOutputPath();
            // The same action and VideoHandle are broadcast when a share is confirmed, so
            // ShareService gets the video path whether the user cancels or confirms.
            Intent videoIntent = new Intent("com.obvetro.socialgram.service.ShareService.ACTION_CLICK_SEND_VID");
            videoIntent.putExtra("data", new VideoHandle(videoPath));
            activity.sendBroadcast(videoIntent);
            this.activity.setResult(0);
        }
        this.activity.finishWithAnimation();
    }

}
