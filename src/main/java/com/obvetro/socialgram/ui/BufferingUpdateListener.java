/*
 * Logs each buffering percentage reported by the MediaPlayer and detaches itself once buffering
 * reaches 100 percent.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;

import com.obvetro.socialgram.utils.Logger2;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

    final BufferingPreparedListener parent;
    private final MediaPlayer player;

    BufferingUpdateListener(BufferingPreparedListener parent, MediaPlayer player) {
        this.parent = parent;
        this.player = player;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger2.info(Logger2.defaultTag, "Buffer update: " + percent);
        if (percent == 100) {
            Logger2.info(Logger2.defaultTag, "缓冲完毕!");
            // Clearing the listener at 100 stops further buffering log lines for this player,
            // which is the same player this listener was registered on.
            player.setOnBufferingUpdateListener(null);
        }
    }
}
