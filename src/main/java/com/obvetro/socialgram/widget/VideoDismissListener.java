/*
 * Runs on every close of a video-mode preview, whether by dismiss, the back key or an outside
 * touch, because it is registered on the underlying Dialog. It looks up the GL surface in the
 * dialog's window and frees its player. A missing surface or player leaves nothing to free.
 */
package com.obvetro.socialgram.widget;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.Window;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

class VideoDismissListener implements DialogInterface.OnDismissListener {
    final PreviewDialog preview;

    VideoDismissListener(PreviewDialog preview) {
        this.preview = preview;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Window window = preview.dialog.getWindow();
        VideoPlayerGLSurfaceView videoPlayerGSV = (VideoPlayerGLSurfaceView) window.findViewById(R.id.videoPlayerGSV);
        if (videoPlayerGSV != null) {
            MediaPlayer mediaPlayer = videoPlayerGSV.getPlayer();
            // Stops the player if it is playing, then releases it whether playing, paused or
            // finished.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
        }
    }
}
