/*
 * Starts the welcome video as soon as its player is prepared. onError reports every error as
 * handled by returning true.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;

import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

class WelcomeVideoPlayListener implements VideoPlayerGLSurfaceView.PlayerEventListener {

	final WelcomeActivity activity;

	WelcomeVideoPlayListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		return true;
	}
}
