/*
 * Event listener used by playVideo. A prepared player starts at once, and every error is reported
 * as handled by returning true, with no other action.
 */
package com.obvetro.socialgram.widget;

import android.media.MediaPlayer;

import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

class PreviewVideoStateListener implements VideoPlayerGLSurfaceView.PlayerEventListener {
    final PreviewDialog preview;

    PreviewVideoStateListener(PreviewDialog preview) {
        this.preview = preview;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {

        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }
}
