/*
 * Supplies FilterUtil with bitmaps decoded from the app's assets, and recycles each one when the
 * filter has finished with it.
 */
package com.obvetro.socialgram.ui;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obvetro.socialgram.utils.Logger2;
import com.obvetro.socialgram.utils.media.FilterUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 从assets中加载滤镜所需的图片
 */
class MyApplicationImageLoader implements FilterUtil.ImageLoader {

	final MyApplication application;
	
	MyApplicationImageLoader(MyApplication application) {
		this.application = application;
	}
	
	@Override
	public Bitmap loadImage(String path, Object upload) {
		Logger2.info(Logger2.defaultTag, "Loading file: " + path);

		AssetManager am = application.getAssets();
		InputStream in;
		try {
			in = am.open(path);
		} catch (IOException e) {
			Logger2.error(Logger2.defaultTag, "Can not open file " + path);
			// An asset that cannot be opened gives null rather than an exception; the failure is
			// only logged.
			return null;
		}
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed whether or not decoding succeeds, and any error while closing
			// it is ignored.
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * 图片使用完后回收
	 */
	@Override
	public void recycleImage(Bitmap bmp, Object upload) {
		Logger2.info(Logger2.defaultTag, "Loading bitmap over, you can choose to recycle or cache");
		// Recycling frees the pixels, so the bitmap must not be drawn again after this call.
		bmp.recycle();
	}
	
}
