/*
 * Applies a loaded thumbnail on the UI thread to the grid cell tagged with the load tag followed
 * by the position. A null bitmap is ignored.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obvetro.socialgram.utils.VersionCompat;

/**
 * Set loaded bitmap to thumbnail view
 *
 */
class AlbumThumbnailSetRunnable implements Runnable {
	final AlbumThumbnailLoadCallback		owner;
	private final Bitmap	bitmap;
	private final String	tag;
	private final int		position;

	AlbumThumbnailSetRunnable(AlbumThumbnailLoadCallback owner, Bitmap bitmap, String tag, int position) {
		this.owner = owner;
		this.bitmap = bitmap;
		this.tag = tag;
		this.position = position;
	}

	@Override
	public void run() {
		if (bitmap != null) {
			BitmapDrawable bmp = new BitmapDrawable(owner.owner.outer.activity.getResources(), bitmap);
			// The lookup tag joins the two values. For example, tag "img" at position 7 finds the
			// view tagged "img7".
			View v = owner.owner.recycler.findViewWithTag(tag + position);
			if (v != null) {
				VersionCompat.setViewBackground(v, bmp);
			} else {
				// If no cell carries that tag, the item is marked changed so the adapter rebinds
				// it.
				owner.owner.outer.thumbAdapter.notifyItemChanged(position);
			}
		}
	}

}
