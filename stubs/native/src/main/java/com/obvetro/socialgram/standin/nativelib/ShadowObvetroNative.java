package com.obvetro.socialgram.standin.nativelib;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.ObvetroNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the app's native blur library (imgblur) behind utils/ObvetroNative, as a
 * Robolectric shadow (registered in src/test/resources/robolectric.properties): no library is
 * loaded, and blurBitmap is a plain box blur of the given radius, in place, once across and once
 * down.
 */
@Implements(ObvetroNative.class)
public class ShadowObvetroNative {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static void blurBitmap(Bitmap bitmap, int radius) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		blur(pixels, w, h, 1, w, radius);
		blur(pixels, h, w, w, 1, radius);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	}

	/** Averages each of lines lines of n pixels (step apart; lines lineStep apart) over ±radius. */
	private static void blur(int[] pixels, int n, int lines, int step, int lineStep, int radius) {
		int[] line = new int[n];
		int[] sum = new int[4];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < n; i++) {
				line[i] = pixels[base + i * step];
			}
			java.util.Arrays.fill(sum, 0);
			for (int j = 0; j < Math.min(radius, n); j++) {
				add(sum, line[j], 1);
			}
			for (int i = 0; i < n; i++) {
				if (i + radius < n) {
					add(sum, line[i + radius], 1);
				}
				if (i - radius - 1 >= 0) {
					add(sum, line[i - radius - 1], -1);
				}
				int count = Math.min(n - 1, i + radius) - Math.max(0, i - radius) + 1;
				int pixel = 0;
				for (int c = 0; c < 4; c++) {
					pixel |= (sum[c] / count) << (c * 8);
				}
				pixels[base + i * step] = pixel;
			}
		}
	}

	private static void add(int[] sum, int pixel, int sign) {
		for (int c = 0; c < 4; c++) {
			sum[c] += sign * ((pixel >>> (c * 8)) & 0xff);
		}
	}
}
