package com.obvetro.socialgram.utils.gif;

import android.text.style.ImageSpan;

/**
 * Shows an animated GIF in text. The span draws the drawable's current frame each time the text
 * is drawn; the drawable's FrameListener asks for those redraws.
 */
public class GifSpan extends ImageSpan {

	public GifSpan(GifAnimationDrawable drawable) {
		super(drawable);
	}
}
