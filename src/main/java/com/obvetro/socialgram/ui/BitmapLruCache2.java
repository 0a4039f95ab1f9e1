/*
 * Provides an LRU bitmap cache keyed by string that counts its size in kilobytes, so the maxSize
 * passed in must also be in kilobytes.
 */
package com.obvetro.socialgram.ui;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

class BitmapLruCache2 extends LruCache<String, Bitmap> {

    final HandleVideoActivity activity;

    BitmapLruCache2(HandleVideoActivity activity, int maxSize) {
        super(maxSize);
        this.activity = activity;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    protected int sizeOfBitmap(String key, Bitmap value) {
        // From API 12, getByteCount gives the size; older versions compute rowBytes times height.
        // A 100×100 ARGB_8888 bitmap is 400×100 = 40000 bytes, which integer division turns into
        // 39 KB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return value.getByteCount() / 1024;
        } else {
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    }
}
