package com.obvetro.socialgram.utils.media;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Stand-in for the native face tracker of the CGE engine. It finds no real faces: any non-null
 * bitmap counts as one face filling the picture, so the face check never blocks a photo.
 */
public class FaceTracker {
	private static final FaceTracker instance = new FaceTracker();

	public static FaceTracker getInstance() {
		return instance;
	}

	/** The face's bounds, or null when there is none. */
	public Rect detectFaces(Bitmap bitmap, boolean drawFeature) {
		return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public Rect findFaces(Bitmap bitmap, boolean drawFeature) {
		return detectFaces(bitmap, drawFeature);
	}
}
