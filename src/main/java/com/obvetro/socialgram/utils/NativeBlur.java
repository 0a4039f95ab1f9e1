/*
 * Blurs a bitmap with the inherited blurBitmap routine, either in place or on a mutable copy.
 */
package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;

public final class NativeBlur extends ObvetroNative {

	private static Bitmap copyIfNeeded(Bitmap original, boolean canReuseInBitmap) {
	
		if (original == null) {
			throw new NullPointerException("Blur bitmap original isn't null");
		}

		final Bitmap.Config originalConfig = original.getConfig();
		
		if (originalConfig != Bitmap.Config.ARGB_8888 && originalConfig != Bitmap.Config.RGB_565) {
			throw new RuntimeException("Blur bitmap only supported Bitmap.Config.ARGB_8888 and Bitmap.Config.RGB_565.");
		}
		
		// When canReuseInBitmap is false, the caller's bitmap stays untouched and a mutable copy
		// in the same config is blurred.
		if (!canReuseInBitmap) {
			return original.copy(originalConfig, true);
		} else {
			return original;
		}
	}
	
	public static Bitmap blur(final Bitmap original, int radius, boolean canReuseInBitmap) {

		// A radius below 1 gives null; a radius of exactly 1 returns the bitmap unblurred.
		if (radius < 1) {
			return null;
		}
		
		Bitmap bitmap = copyIfNeeded(original, canReuseInBitmap);
		
		if (radius != 1) {
			blurBitmap(bitmap, radius);
		}
		
		return bitmap;
	}
}
