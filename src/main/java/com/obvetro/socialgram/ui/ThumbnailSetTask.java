/*
 * Posted to the UI thread by FilterThumbnailTask to put a finished filter thumbnail into the row's
 * image view. The holder is the one passed in when the thumbnail task was created and is not
 * looked up again.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

class ThumbnailSetTask implements Runnable {

    private final Bitmap bm;
    final FilterThumbnailTask task;
    private final HandleIMGActivity.FilterAdapter.FilterViewHolder holder;

    ThumbnailSetTask(FilterThumbnailTask filterThumbnailTask, HandleIMGActivity.FilterAdapter.FilterViewHolder filterViewHolder, Bitmap bitmap) {
        this.task = filterThumbnailTask;
        this.holder = filterViewHolder;
        this.bm = bitmap;
    }

    @Override
    public void run() {
        this.holder.filterImage.setImageBitmap(this.bm);
    }
}
