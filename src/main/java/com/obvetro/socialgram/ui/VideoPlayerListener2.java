/*
 * Extends the player's sample listener so that a click on the player leaves the playback screen
 * after the base handling; preparation keeps the base behaviour.
 */
package com.obvetro.socialgram.ui;

import com.obvetro.socialgram.widget.gsy.SampleListener;

class VideoPlayerListener2 extends SampleListener {
    final PlayVidActivity activity;

    VideoPlayerListener2(PlayVidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepared(String url, Object... objects) {
        super.onPrepared(url, objects);
    }

    @Override
    public void onClick() {
        super.onClick();
        activity.onBackPressed();
    }
}
