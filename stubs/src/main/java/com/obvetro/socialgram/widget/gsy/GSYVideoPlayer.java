package com.obvetro.socialgram.widget.gsy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for the GSYVideoPlayer fork's player base view; see StandardGSYVideoPlayer. */
public class GSYVideoPlayer extends FrameLayout {
	public GSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Stops and frees the one shared player. */
	public static void releaseAllVideos() {
		GSYVideoManager.instance().release();
	}
}
