/*
 * Start listener given by the video-mode constructor: the player starts as soon as it reports
 * prepared, with no seek or looping set up.
 */
package com.obvetro.socialgram.widget;

import android.media.MediaPlayer;

import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

class VideoPreparedListener implements VideoPlayerGLSurfaceView.PlayerStartListener {
    final PreviewDialog preview;

    VideoPreparedListener(PreviewDialog preview) {
        this.preview = preview;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
