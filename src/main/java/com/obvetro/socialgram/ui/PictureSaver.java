/*
 * Saves a captured camera bitmap as a JPEG named after the current time, asks the media scanner to
 * index it, and opens HandleIMGActivity on that single file for a result with request code 1. A
 * null bitmap is ignored; when no external file can be created a warning toast is shown and the
 * bitmap is left as is.
 */
package com.obvetro.socialgram.ui;

import android.content.Intent;
import android.graphics.Bitmap;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.model.PicHandle;
import com.obvetro.socialgram.utils.FileUtil;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.widget.ToastUtils;
import com.obvetro.socialgram.widget.media.CameraGLSurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives the captured photo, saves it to disk, notifies the media scanner
 * and launches HandleIMGActivity.
 */
class PictureSaver implements CameraGLSurfaceView.PhotoCaptureListener {

	final SurfaceFragment fragment;

	PictureSaver(SurfaceFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onBitmapCaptured(Bitmap bitmap) {
		if (bitmap != null) {
			File file = FileUtil.getExternalFile("pic", String.valueOf(System.currentTimeMillis()), "jpg", false);
			if (file != null) {
				String filePath = file.getAbsolutePath();
				FileUtil.saveBitmap(Bitmap.CompressFormat.JPEG, bitmap, filePath);
				// The bitmap is recycled right after saving, so nothing after this point may draw
				// or read it.
				bitmap.recycle();

				// 通知系统相册刷新
				ImageUtils.notifyMediaScanner(file, fragment.getContext());

				// 打开图片处理页面
				Intent intent = new Intent(fragment.hostActivity, HandleIMGActivity.class);
				List<String> paths = new ArrayList<String>();
				paths.add(filePath);
				PicHandle info = new PicHandle(paths);
				intent.putExtra("PicHandle", info);
				fragment.hostActivity.startActivityForResult(intent, 1);
				// Zero animations make the switch to the editing screen immediate.
				fragment.hostActivity.overridePendingTransition(0, 0);
			} else {
				ToastUtils.showWarning(fragment.getString(R.string.customtoast_sd_unmoun));
			}
		}
	}
}
