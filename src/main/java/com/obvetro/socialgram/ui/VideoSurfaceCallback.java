/*
 * Binds a MediaPlayer to the playback screen's surface. A new surface creates and prepares a
 * player for the activity's video path and resumes it at the saved position. Destroying the
 * surface saves that position and frees the player, and mediaType holds the position in
 * milliseconds in between.
 */
package com.obvetro.socialgram.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.obvetro.socialgram.utils.StringUtil;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final PlayVidActivity activity;

    VideoSurfaceCallback(PlayVidActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            activity.mediaPlayer = new MediaPlayer();
            activity.mediaPlayer.setDataSource(activity.videoPath);
            activity.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            activity.mediaPlayer.setDisplay(activity.surfaceHolder);
            activity.mediaPlayer.prepare();
            int width = activity.mediaPlayer.getVideoWidth();
            int height = activity.mediaPlayer.getVideoHeight();
            // A zero width or height leaves the prepared player idle, never started.
            if (width != 0 && height != 0) {
                activity.mediaPlayer.seekTo(activity.mediaType);
                activity.mediaPlayer.start();
                activity.mediaPlayer.setOnCompletionListener(activity.new CompletionListener());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // After any setup failure, the half-built player is released and cleared, so
            // surfaceDestroyed finds nothing to stop.
            if (activity.mediaPlayer != null) {
                activity.mediaPlayer.release();
                activity.mediaPlayer = null;
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Teardown runs under the shared PLAY_KEY lock, so it cannot interleave with other code
        // synchronising on that object.
        synchronized (StringUtil.PLAY_KEY) {//加锁,
            // 停掉MediaPlayer播放器
            if (activity.mediaPlayer != null) {
                activity.mediaType = activity.mediaPlayer.getCurrentPosition();
                activity.mediaPlayer.stop();
                activity.mediaPlayer.release();
                activity.mediaPlayer = null;
            }
        }
    }
}
