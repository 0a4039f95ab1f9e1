/*
 * LRU cache of bitmaps keyed by string, with each entry's size measured in kilobytes, so maxSize
 * is a kilobyte budget.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Cache for thumbnails
 *
 */
class VidThumbnailCache extends LruCache<String, Bitmap> {

	final VidIntroActivity	activity;

	VidThumbnailCache(VidIntroActivity activity, int maxSize) {
		super(maxSize);
		this.activity = activity;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int sizeOfBitmap(String key, Bitmap value) {
		// Both branches count bytes and divide by 1024. For example, a 100x100 ARGB_8888 bitmap is
		// 40000 bytes and counts as 39.
		final int bitmapSize = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
				? value.getByteCount() / 1024 : value.getRowBytes() * value.getHeight() / 1024;
		return bitmapSize;
	}

}
