package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.obvetro.socialgram.utils.VersionCompat;

class SetTagBitmapRunnable implements Runnable {
    final AlbumBitmapCallback holder;
    private final Bitmap bitmap;
    private final String tag;

    SetTagBitmapRunnable(AlbumBitmapCallback holder, Bitmap tBitmap,
                         String filterType) {
        this.holder = holder;
        bitmap = tBitmap;
        tag = filterType;
    }

    @Override
    public void run() {
        // The target is found by tag in filterNames at run time. If no view carries that tag, the
        // bitmap is dropped.
        if (bitmap != null) {
            // Passing the activity's resources gives the drawable the screen density.
            BitmapDrawable d = new BitmapDrawable(holder.adapter.activity.getResources(), bitmap);
            View view = holder.adapter.activity.filterNames.findViewWithTag(tag);
            if (view != null) {
                VersionCompat.setViewBackground(view, d);
            }
        }
    }
}
