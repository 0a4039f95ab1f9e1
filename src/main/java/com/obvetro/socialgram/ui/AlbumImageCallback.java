/*
 * Receives each bitmap from BitmapLoader and hands it, with its URL, to a SetBitmapRunnable on the
 * album activity's UI thread, where views may be changed.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.BitmapLoader;

class AlbumImageCallback implements BitmapLoader.LoadCallback{
	final AlbumActivity.AlbumDirectoryAdapter owner;
	
	AlbumImageCallback(AlbumActivity.AlbumDirectoryAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void onLoaded(Bitmap bmp, String url, Object... objs) {
		owner.activity.runOnUiThread(new SetBitmapRunnable(this, bmp, url));
	}
	
}
