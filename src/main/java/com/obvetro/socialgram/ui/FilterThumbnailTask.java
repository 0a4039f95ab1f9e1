/*
 * Builds one filter preview: it applies the filter command at the adapter position to the
 * activity's shared thumbnail bitmap. It caches the result under that position and hands it to the
 * row's image view through runOnUiThread.
 */
package com.obvetro.socialgram.ui;

import android.graphics.Bitmap;

import com.obvetro.socialgram.utils.media.FilterContext;
import com.obvetro.socialgram.utils.media.FilterProcessor;

class FilterThumbnailTask implements Runnable {

    final HandleIMGActivity.FilterAdapter adapter;
    private final HandleIMGActivity.FilterAdapter.FilterViewHolder holder;
    private final int position;

    FilterThumbnailTask(HandleIMGActivity.FilterAdapter filterAdapter, int i, HandleIMGActivity.FilterAdapter.FilterViewHolder filterViewHolder) {
        this.adapter = filterAdapter;
        this.position = i;
        this.holder = filterViewHolder;
    }

    @Override
    public void run() {
        FilterContext.getInstance().reset();
        FilterProcessor processor = new FilterProcessor();
        processor.setSource(this.adapter.activity.thumbBitmap);
        processor.setFilter(SurfaceFragment.FILTER_COMMANDS[this.position]);
        processor.process();
        Bitmap bm = processor.getResult();
        // A null result is neither cached nor shown, so the row keeps the image it already had and
        // that position stays missing from the cache.
        if (bm != null) {
            this.adapter.activity.thumbCache.put(Integer.valueOf(this.position), bm);
            this.adapter.activity.runOnUiThread(new ThumbnailSetTask(this, this.holder, bm));
        }
    }
}
