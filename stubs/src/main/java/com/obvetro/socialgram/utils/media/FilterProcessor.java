package com.obvetro.socialgram.utils.media;

import android.graphics.Bitmap;

/**
 * Stand-in for the CGE engine's image filter (a GL renderer). It renders no filter: the result is
 * a copy of the source bitmap, whatever filter config is set.
 */
public class FilterProcessor {
	private Bitmap source;
	private String filter;
	private Bitmap result;

	public void setBitmap(Bitmap bitmap) {
		source = bitmap;
	}

	public void setSource(Bitmap bitmap) {
		setBitmap(bitmap);
	}

	public void setFilter(String config) {
		filter = config;
	}

	public void setFilterConfig(String config) {
		setFilter(config);
	}

	public void process() {
		result = source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
	}

	public Bitmap getBitmap() {
		return result;
	}

	public Bitmap getResult() {
		return result;
	}
}
