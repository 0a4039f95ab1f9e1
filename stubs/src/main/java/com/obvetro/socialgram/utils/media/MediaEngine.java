package com.obvetro.socialgram.utils.media;

/**
 * Stand-in for the CGE engine's GL context: the stand-in filters need no GL context, so prepare()
 * has nothing to set up.
 */
public class MediaEngine {
	private static final MediaEngine instance = new MediaEngine();

	public static MediaEngine getInstance() {
		return instance;
	}

	public void prepare() {
	}
}
