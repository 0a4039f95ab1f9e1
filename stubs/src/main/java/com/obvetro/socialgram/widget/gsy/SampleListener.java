package com.obvetro.socialgram.widget.gsy;

/**
 * Stand-in for the player callbacks of the GSYVideoPlayer fork repackaged here: the hooks that
 * StandardGSYVideoPlayer calls; the app's listeners extend it and call super.
 */
public class SampleListener {
	/** The video at url is ready and starts playing; objs holds the title. */
	public void onPrepared(String url, Object... objs) {
	}

	/** The player view was tapped. */
	public void onClick() {
	}
}
