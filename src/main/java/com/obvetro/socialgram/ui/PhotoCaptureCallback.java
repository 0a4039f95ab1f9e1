/*
 * Handles a photo captured by the camera view. It saves the bitmap as a JPEG named by the current
 * time in the external "pic" location, tells the media scanner, and switches the screen to preview
 * mode with complete and cancel shown. A null bitmap is ignored, and a missing target file shows
 * the storage-unavailable toast.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.media.CameraGLSurfaceView;

import java.io.File;

class PhotoCaptureCallback implements CameraGLSurfaceView.PhotoCaptureListener {
    final CameraActivity activity;

    PhotoCaptureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(Bitmap bitmap) {
        if (bitmap != null) {
            File f = FileUtil.getExternalFile("pic", String.valueOf(System.currentTimeMillis()), "jpg", false);
            if (f != null) {
                // outputPath is set before saving, and CameraTabChangeListener reads it to decide
                // whether tab 0 has a result to keep.
                activity.outputPath = f.getAbsolutePath();
                FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, bitmap, activity.outputPath);
                ImageUtils.notifyMediaScanner(f, activity);
                activity.previewView.setVisibility(View.VISIBLE);
                activity.previewView.setImageBitmap(bitmap);
                activity.completeButton.setVisibility(View.VISIBLE);
                activity.cancelButton.setVisibility(View.VISIBLE);
                // INVISIBLE hides the record button and tabs while they still take their layout
                // space.
                activity.recordButton.setVisibility(View.INVISIBLE);
                activity.tabWidget.setVisibility(View.INVISIBLE);
            } else {
                ToastUtils.showWarning(activity.getString(R.string.customtoast_sd_unmoun));
            }
        }
    }
}
