/*
 * Receives the captured photo bytes and writes them to a file in external storage. The file is
 * tagged with an EXIF orientation from the activity's orientation hint and announced to the media
 * scanner. The camera preview then restarts, and the photo, rotated per its tag, appears in the
 * preview pane while the record controls give way to cancel and complete controls.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;

import java.io.FileOutputStream;
import java.io.IOException;

class PictureSaveCallback implements Camera.PictureCallback {
    final PhoRecActivity activity;

    PictureSaveCallback(PhoRecActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        activity.photoFile = FileUtil.getExternalFile("pic", String.valueOf(System.currentTimeMillis()), "png", false);
        // When no file is returned, the shot is dropped and the screen stays as it was.
        if (activity.photoFile != null) {
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(activity.photoFile);
                fos.write(data);
                fos.close();

                // Orientation tagging is best effort: any failure is swallowed so the saved
                // picture still goes on to the scan and the preview.
                try {
                    ExifInterface exif1 = new ExifInterface(activity.photoFile.getAbsolutePath());
                    exif1.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ImageUtils.degreesToExifOrientation(activity.orientationHint));
                    exif1.saveAttributes();
                } catch (Throwable ignore) {
                }

                // From KitKat on, only this one file is scanned; older releases instead broadcast
                // a media-mounted intent for the whole external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(activity.photoFile);
                    mediaScan.setData(contentUri);
                    activity.sendBroadcast(mediaScan);
                } else {
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                activity.camera.reconnect();
                // Taking a picture stops the camera preview, so it is restarted before the
                // captured image is shown.
                activity.camera.startPreview();
                activity.previewLayout.setVisibility(View.VISIBLE);

                // The tag is read back from the saved file; a value of 0 means the decoded bitmap
                // is shown unrotated.
                int orientation = ImageUtils.readExifAttribute(activity.photoFile.getAbsolutePath(), ExifInterface.TAG_ORIENTATION);

                Bitmap bitmap = ImageUtils.decodeScaledFile(activity.photoFile.getAbsolutePath(), 1.0f);
                if (orientation != 0 && bitmap != null) {
                    bitmap = ImageUtils.rotateBitmap(bitmap, orientation);
                }
                activity.previewImage.setImageBitmap(bitmap);
                activity.playButton.setVisibility(View.GONE);
                activity.cancelLayout.setVisibility(View.VISIBLE);
                activity.completeLayout.setVisibility(View.VISIBLE);
                activity.recordLayout.setVisibility(View.GONE);
                activity.topBar.setVisibility(View.GONE);
            } catch (IOException e) {
                // The picture could not be kept (storage full or removed): the partial file is
                // dropped and the preview started again for another shot.
                activity.photoFile.delete();
                activity.photoFile = null;
                activity.camera.startPreview();
            }

        }
    }
}
