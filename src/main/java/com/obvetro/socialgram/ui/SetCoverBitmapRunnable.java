/*
 * On the UI thread, puts a cut-strip thumbnail into the cover list row at its adapter position.
 * The row is looked up when this runs.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;

/**
 * 显示封面
 *
 */
class SetCoverBitmapRunnable implements Runnable {
    final ExtractFilterCoverTask task;
    private final int index;
    private final Bitmap bitmap;

    SetCoverBitmapRunnable(ExtractFilterCoverTask task, int i, Bitmap tBitmap) {
        this.task = task;
        index = i;
        bitmap = tBitmap;
    }

    @Override
    public void run() {
        RecyclerView.ViewHolder h = task.adapter.activity.coverList
                .findViewHolderForAdapterPosition(index);
        // findViewHolderForAdapterPosition returns null when that position is not laid out, and
        // the bitmap is then skipped here.
        if (h != null) {
            ((HandleVideoActivity.CoverAdapter.CoverHolder) h).thumb.setImageBitmap(bitmap);
        }
    }
}
