/*
 * On the UI thread, sets a rendered filter thumbnail into the FilterHolder captured by
 * ExtractFilterThumbTask. It uses that holder as given, with no position lookup.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

class SetFilterBitmapRunnable implements Runnable {
    final ExtractFilterThumbTask task;
    private final HandleVideoActivity.FilterAdapter.FilterHolder holder;
    private final Bitmap bitmap;

    SetFilterBitmapRunnable(ExtractFilterThumbTask task, HandleVideoActivity.FilterAdapter.FilterHolder h,
                            Bitmap tBitmap) {
        this.task = task;
        holder = h;
        bitmap = tBitmap;
    }

    @Override
    public void run() {
        holder.thumb.setImageBitmap(bitmap);
    }
}
