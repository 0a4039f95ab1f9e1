/*
 * Sizes LRU cache entries by bitmap memory in kilobytes, so the maxSize given to the constructor
 * is in the same unit.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

class BitmapSizeCache extends LruCache<String, Bitmap> {
	final EditInfoActivity activity;
	BitmapSizeCache(EditInfoActivity activity, int maxSize) {
		super(maxSize);
		this.activity = activity;
	}
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return entrySize(key, value);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	protected int entrySize(String key, Bitmap b) {
		final int bitmapSize;
		// getByteCount needs API 12. Older releases compute the same figure from row bytes times
		// height: 400 rows of 1600 bytes give 640000 / 1024 = 625. Integer division truncates, so
		// a bitmap under 1024 bytes counts as 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			bitmapSize = b.getByteCount() / 1024;
		} else {
			bitmapSize = (b.getRowBytes() * b.getHeight()) / 1024;
		}
		return bitmapSize;
	}
}
