/*
 * Loops playback from the cut start: on completion it seeks to startRatio times the player's
 * duration and starts again. onError returns true for every error.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;

import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

class VideoPlayerListener implements VideoPlayerGLSurfaceView.PlayerEventListener {

    final HandleVideoActivity activity;

    VideoPlayerListener(HandleVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        player.seekTo((int) (activity.startRatio * player.getDuration()));
        player.start();
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        return true;
    }

}
