/*
 * Crops the image, saves it as JPEG to the activity's savePath, and returns the path and crop
 * range to the caller as an OK result before finishing. The warning toast and the dialog dismiss
 * are posted to the UI thread.
 */
package com.obvetro.socialgram.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obvetro.socialgram.utils.AppUtil;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.widget.crop.CropImageView;

class CropImageTask implements Runnable {

	private final CropImageView cropView;
	final CropClickListener owner;
	CropImageTask(CropClickListener owner, CropImageView cropView) {
		this.owner = owner;
		this.cropView = cropView;
	}

	@Override
	public void run() {
		Bitmap cropped = cropView.getCroppedImage();
		float[] range = cropView.getCropRange();
		String result = FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG,
				cropped, owner.activity.savePath);
		// A non-empty return from saveBitmap is treated as an error text: it is toasted and
		// tracked, and savePath is cleared, so the result carries an empty path.
		if (!TextUtils.isEmpty(result)) {
			owner.activity.runOnUiThread(new CropPathNotifier(this, result));
			owner.activity.savePath = "";
			AppUtil.trackError(result);
		}
		// runOnUiThread is used because dismissing the loading dialog is view work.
		owner.activity.runOnUiThread(new CropDismissTask(this));
		// The result reuses the launching intent, so any extras already on it go back to the
		// caller alongside path and cutRange.
		Intent data = owner.activity.getIntent();
		data.putExtra("path", owner.activity.savePath);
		data.putExtra("cutRange", range);
		owner.activity.setResult(Activity.RESULT_OK, data);
		owner.activity.finish();
	}

}
