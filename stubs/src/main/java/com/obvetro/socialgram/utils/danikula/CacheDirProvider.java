package com.obvetro.socialgram.utils.danikula;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for AndroidVideoCache's cache folder helper (repackaged here): "video-cache" under the
 * app's cache dir, where the stand-in video players look for cached videos.
 */
public class CacheDirProvider {
	public static File getCacheDirectory(Context context) {
		File dir = new File(context.getCacheDir(), "video-cache");
		dir.mkdirs();
		return dir;
	}
}
