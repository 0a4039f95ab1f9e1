/*
 * Carries a cache size text computed by MediaSizeThread to the screen. When run, it dismisses the
 * progress dialog and writes the text into cacheSizeText, so it must run on the UI thread.
 */
package com.obvetro.socialgram.ui;

class CacheSizeRunnable implements Runnable {
    final CacheActivity.MediaSizeThread holder;
    private final String sizeText;

    CacheSizeRunnable(CacheActivity.MediaSizeThread holder, String sizeText) {
        this.holder = holder;
        this.sizeText = sizeText;
    }

    @Override
    public void run() {
        holder.activity.progressDialog.dismiss();
        holder.activity.cacheSizeText.setText(sizeText);
    }
}
