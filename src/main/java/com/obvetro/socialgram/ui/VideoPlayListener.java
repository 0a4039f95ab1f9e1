/*
 * SampleListener subclass for timeline video playback; its onPrepared only delegates to the
 * superclass, so prepare handling matches SampleListener.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.gsy.SampleListener;

class VideoPlayListener extends SampleListener {
    final PostDetailActivity.TimelineAdapter holder;

    VideoPlayListener(PostDetailActivity.TimelineAdapter adapter) {
        this.holder = adapter;
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        super.onPrepared(url, objects);
    }
}
