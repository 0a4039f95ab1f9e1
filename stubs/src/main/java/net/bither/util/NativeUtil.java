package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for bither's libjpeg-turbo JPEG compressor (native): a small working replacement that
 * writes the bitmap as a JPEG with Bitmap.compress.
 */
public class NativeUtil {
	private static final int QUALITY = 80;

	/** Writes bitmap to fileName as a JPEG; false when it could not be written. */
	public static boolean compressBitmap(Bitmap bitmap, String fileName) {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}
}
