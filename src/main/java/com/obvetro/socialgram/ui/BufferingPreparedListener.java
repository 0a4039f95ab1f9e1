/*
 * When the video player begins buffering, attaches a BufferingUpdateListener to that MediaPlayer
 * so buffering progress is logged until it completes.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;

import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

class BufferingPreparedListener implements VideoPlayerGLSurfaceView.VideoPlayerBufferingListener {

    final HandleVideoActivity activity;

    BufferingPreparedListener(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrepareBuffering(MediaPlayer player) {
        player.setOnBufferingUpdateListener(new BufferingUpdateListener(this, player));
    }
}
