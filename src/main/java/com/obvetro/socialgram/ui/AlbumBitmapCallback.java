/*
 * Receives bitmaps from BitmapLoader and hands each bitmap and its key to a SetTagBitmapRunnable,
 * which runs on the UI thread of the adapter's activity.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.BitmapLoader;

class AlbumBitmapCallback implements BitmapLoader.LoadCallback {

    final AlbumActivity.AlbumGridAdapter adapter;

    AlbumBitmapCallback(AlbumActivity.AlbumGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(Bitmap bitmap, String key, Object... args) {
        adapter.activity.runOnUiThread(new SetTagBitmapRunnable(this, bitmap, key));
    }

}
