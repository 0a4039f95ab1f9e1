/*
 * LRU cache of bitmaps for BitmapLoader whose entries are weighed in KB, so its max size is a KB
 * budget.
 */
package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<String, Bitmap> {
	final BitmapLoader owner;
	
	BitmapLruCache(BitmapLoader owner, int maxSize) {
		super(maxSize);
		this.owner = owner;
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}
	
	protected int sizeOfBitmap(String key, Bitmap value) {
		// Example: a 1000x1000 ARGB_8888 bitmap has 4000-byte rows and weighs 3906 KB; one under 1
		// KB weighs 0.
		return value.getRowBytes() * value.getHeight() / 1024;
	}
	
}
