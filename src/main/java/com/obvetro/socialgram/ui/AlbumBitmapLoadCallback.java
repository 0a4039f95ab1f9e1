/*
 * Receives bitmaps loaded for the album directory list and hands each one, with its id, to the UI
 * thread, where AlbumBitmapSetRunnable applies it to the matching row.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.BitmapLoader;

class AlbumBitmapLoadCallback implements BitmapLoader.LoadCallback {

	final AlbumFragment.DirectoryAdapter	owner;

	AlbumBitmapLoadCallback(AlbumFragment.DirectoryAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onLoaded(Bitmap bitmap, String id, Object... extras) {
		owner.outer.activity.runOnUiThread(new AlbumBitmapSetRunnable(this, bitmap, id));
	}
}
