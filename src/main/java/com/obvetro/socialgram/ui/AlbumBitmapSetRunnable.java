/*
 * Applies a loaded bitmap as the background of the directory-list view whose tag equals the id it
 * was loaded for, and runs on the UI thread. A null bitmap is ignored.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obvetro.socialgram.utils.VersionCompat;

class AlbumBitmapSetRunnable implements Runnable {

	final AlbumBitmapLoadCallback	owner;
	private final Bitmap			bitmap;
	private final String			tag;

	AlbumBitmapSetRunnable(AlbumBitmapLoadCallback owner, Bitmap bitmap, String tag) {
		this.owner = owner;
		this.bitmap = bitmap;
		this.tag = tag;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			BitmapDrawable bmp = new BitmapDrawable(owner.owner.outer.getResources(), bitmap);
			// The tag lookup happens when this runs, not when loading started, so if no view in
			// the list carries the tag any more, nothing is set.
			View v = owner.owner.outer.directoryList.findViewWithTag(tag);
			if (v != null) {
				VersionCompat.setViewBackground(v, bmp);
			}
		}
	}

}
