/*
 * On a playback error, resets the shared player to idle so the next play can reuse it. Returning
 * false also lets the completion listener run.
 */
package com.obvetro.socialgram.widget.audio;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AudioPlayer.player.reset();
        return false;
    }
}
