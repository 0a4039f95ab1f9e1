/*
 * Runs on the UI thread with the outcome of CoverSaveTask. On success it normalizes the activity's
 * cut range and picks an output video file. It then stores the cover path, output path, pending
 * filter and range in the video handle, saves the post to the database and opens ShareActivity. On
 * failure it shows a warning followed by the error text.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.widget.ToastUtils;

import java.io.File;

class CoverSaveResultTask implements Runnable {

    private final String path;
    private final boolean success;
    final CoverSaveTask parent;
    private final String error;

    CoverSaveResultTask(CoverSaveTask parent, boolean success, String path, String error) {
        this.parent = parent;
        this.success = success;
        this.path = path;
        this.error = error;
    }

    @Override
    public void run() {
        parent.activity.titleBar.dismiss();
        if (success) {
            // The ratios are clamped to 0..1 and swapped if they are reversed, so
            // updateVideoConfigs always gets an ordered range; for example, 0.8 and 0.3 become 0.3
            // and 0.8.
            if (parent.activity.startRatio < 0f) {
                parent.activity.startRatio = 0f;
            }
            if (parent.activity.endRatio > 1f) {
                parent.activity.endRatio = 1f;
            }
            if (parent.activity.startRatio > parent.activity.endRatio) {
                float temp = parent.activity.startRatio;
                parent.activity.startRatio = parent.activity.endRatio;
                parent.activity.endRatio = temp;
            }
            // The output file name is the current time in milliseconds. A null file takes the else
            // branch and shows the customtoast_sd_unmoun warning.
            File file = FileUtil.getExternalFile("video",
                    String.valueOf(System.currentTimeMillis()), "mp4", false);
            if (file != null) {
                // If the generated path equals the input video path, an "_out" suffix keeps the
                // output from replacing the source file.
                if (file.getAbsolutePath()
                        .equals(parent.activity.videoHandle.getInputPath())) {
                    file = FileUtil.getExternalFile("video",
                            String.valueOf(System.currentTimeMillis()) + "_out", "mp4", false);
                }
                parent.activity.videoHandle.updateVideoConfigs(path, file.getAbsolutePath(),
                        parent.activity.pendingPath, parent.activity.startRatio,
                        parent.activity.endRatio);
                // The post is saved before ShareActivity starts. ShareActivity gets the updated
                // handle as the "vidHandle" extra, with "isVideo" set to true.
                new DBAdapter(parent.activity).saveVideoPost(parent.activity.videoHandle);
                Intent intent = new Intent(parent.activity, ShareActivity.class);
                intent.putExtra("isVideo", true);
                intent.putExtra("vidHandle", parent.activity.videoHandle);
                parent.activity.startActivityForResult(intent, 0);
            } else {
                ToastUtils.showWarning(
                        parent.activity.getString(R.string.customtoast_sd_unmoun));
            }

        } else {
            ToastUtils.showWarning(parent.activity.getString(R.string.handlevid_coversave_fail)
                    + ":" + this.error);
        }

    }
}
