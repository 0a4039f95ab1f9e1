/*
 * Receives loaded grid thumbnails and posts them to the UI thread together with the adapter
 * position. The loader must pass that position as an Integer in extras[0].
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.BitmapLoader;

/**
 * Called when thumbnail loaded
 *
 */
class AlbumThumbnailLoadCallback implements BitmapLoader.LoadCallback {

	final AlbumFragment.ThumbnailAdapter	owner;

	AlbumThumbnailLoadCallback(AlbumFragment.ThumbnailAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onLoaded(Bitmap bitmap, String tag, Object... extras) {
		int position = (Integer)extras[0];
		owner.outer.activity.runOnUiThread(new AlbumThumbnailSetRunnable(this, bitmap, tag, position));
	}

}
