/*
 * Takes the bitmap rendered by the GL view, writes it to the given file as a JPEG, and reports the
 * outcome on the UI thread, where the triggering view is enabled again. On success the file
 * becomes the post's only path, the post is saved through DBAdapter, and ShareActivity is opened
 * for a result with the post as an extra.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.db.DBAdapter;
import com.obvetro.socialgram.widget.media.ImageGLSurfaceView;
import com.obvetro.socialgram.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class BitmapSaveCallback implements ImageGLSurfaceView.OnBitmapReadyListener {

    final HandleIMGActivity activity;
    private final File file;
    private final View view;

    BitmapSaveCallback(HandleIMGActivity handleIMGActivity, File file, View view) {
        this.activity = handleIMGActivity;
        this.file = file;
        this.view = view;
    }

    @Override
    public void onBitmapReady(Bitmap bmp) {
        // FileUtil.saveBitmap signals success by returning an empty string; any other text is the
        // error, which is appended after the save-failure message.
        boolean result = true;
        String errMsg = "";
        if (bmp != null) {
            errMsg = FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, bmp, this.file.getAbsolutePath());
            if (!TextUtils.isEmpty(errMsg)) {
                result = false;
                errMsg = this.activity.getString(R.string.customtoast_pic_save_fail) + ":" + errMsg;
            }
        } else {
            result = false;
            errMsg = this.activity.getString(R.string.customtoast_pic_hand_fail);
        }
        // The UI update is posted before the database write and navigation, which go on running on
        // this callback's own thread.
        this.activity.runOnUiThread(new SaveResultRunnable(this, result, errMsg, this.view));
        if (result) {
            List<String> paths = new ArrayList();
            paths.add(this.file.getAbsolutePath());
            this.activity.picHandle.setPaths(paths);
            new DBAdapter(this.activity).savePicPost(this.activity.picHandle);
            Intent intent = new Intent(this.activity, ShareActivity.class);
            intent.putExtra("picHandle", this.activity.picHandle);
            this.activity.startActivityForResult(intent, 0);
            this.activity.overridePendingTransition(0, 0);
        }
    }
}
