/*
 * Plays one audio file at a time through a single shared MediaPlayer. The player is created on
 * first use and reset on each later call. It remembers the path it last started so callers can ask
 * whether that path is still playing, and release frees the player so the next play builds a fresh
 * one.
 */
package com.obvetro.socialgram.widget.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

public class AudioPlayer {

    static MediaPlayer player;
    private static String currentPath;

    public static void play(final String path, MediaPlayer.OnCompletionListener completion) {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnErrorListener(new PlayerErrorListener());
        } else {
            player.reset();
        }

        // Any exception from setup, prepare or start is caught and ignored, so a path that cannot
        // be played gives no sound and no signal to the caller.
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnCompletionListener(completion);
            currentPath = path;
            player.setDataSource(path);
            player.prepare();
            player.start();
        } catch (Exception ignore) {
        }
    }

    public static boolean isPlaying(String path) {
        return player != null && player.isPlaying() && path.equals(currentPath);
    }

    public static void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
