package com.obvetro.socialgram.utils.media;

/**
 * Stand-in for the CGE engine's camera frame player: the stand-in camera view streams no frames
 * through it, so stop() has nothing to stop.
 */
public class MediaManager {
	private static final MediaManager instance = new MediaManager();

	public static MediaManager getInstance() {
		return instance;
	}

	public void stop() {
	}
}
