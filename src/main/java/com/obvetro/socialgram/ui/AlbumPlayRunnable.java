/*
 * Starts the preview video if the player is already prepared. Otherwise it sets resumeOnPrepare to
 * record that playback was requested.
 */
package com.obvetro.socialgram.ui;

/**
 * Called when start playing preview video
 *
 */
class AlbumPlayRunnable implements Runnable {

	final AlbumFragment	fragment;

	AlbumPlayRunnable(AlbumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		if (fragment.videoPrepared) {
			fragment.mediaPlayer.start();
		} else {
			fragment.resumeOnPrepare = true;
		}
	}
}
