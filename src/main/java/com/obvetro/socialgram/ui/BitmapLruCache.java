/*
 * Caches bitmaps by Integer key and charges each entry its size in kilobytes, so maxSize is a
 * kilobyte budget, not an entry count.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

class BitmapLruCache extends LruCache<Integer, Bitmap> {
    final HandleIMGActivity activity;

    BitmapLruCache(HandleIMGActivity handleIMGActivity, int maxSize) {
        super(maxSize);
        this.activity = handleIMGActivity;
    }

    @Override
    protected int sizeOf(Integer key, Bitmap value) {
        return bitmapSizeKb(key, value);
    }

    @TargetApi(12)
    protected int bitmapSizeKb(Integer k, Bitmap v) {
        // Both branches truncate by integer division; for example, a 100×100 ARGB_8888 bitmap is
        // 40000 bytes and counts as 39 kB.
        return Build.VERSION.SDK_INT >= 12 ? v.getByteCount() / 1024 : (v.getRowBytes() * v.getHeight()) / 1024;
    }
}
