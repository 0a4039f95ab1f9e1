package com.obvetro.socialgram.utils;

import android.graphics.Bitmap;

/**
 * Loading imgblur in the static initializer binds blurBitmap before any caller can reach it.
 */
public class ObvetroNative {
	static {
		System.loadLibrary("imgblur");
	}

	/**
	 * 
	 * @param bitmap
	 *            图像数据
	 * @param nblockblur
	 *            高斯半径
	 */
	protected static native void blurBitmap(Bitmap bitmap, int nblockblur);
}
