/*
 * Forwards a video filtering request to NativeUtil and returns its success flag. Only the filter
 * type is changed on the way.
 */
package com.obvetro.socialgram.utils.media;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.NativeUtil;

public class VideoFilterHelper {
	
	public static boolean filterVideo(String input, String output,
			String musicPath, float musicVolume,
			Bitmap watermark, FilterUtil.FilterType filterType,
			float intensity,
			boolean fullyPreserveAudio, double startTime,
			double durationHint, float speedRatio) {
		// A null filter type is sent as 0, otherwise as its enum ordinal, so reordering FilterType
		// changes the values sent.
		return NativeUtil.getFilterVideo(input, output, musicPath, musicVolume,
				watermark, filterType == null ? 0 : filterType.ordinal(),
				intensity,
				fullyPreserveAudio, startTime, durationHint, speedRatio);
	}
}
