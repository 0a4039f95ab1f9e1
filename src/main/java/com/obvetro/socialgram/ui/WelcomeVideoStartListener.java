/*
 * Starts playback on the MediaPlayer passed to onPrepared as soon as the welcome video reports it
 * is prepared.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;

import com.obvetro.socialgram.widget.media.VideoPlayerGLSurfaceView;

class WelcomeVideoStartListener implements VideoPlayerGLSurfaceView.PlayerStartListener {

	final WelcomeActivity activity;

	WelcomeVideoStartListener(WelcomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

}
