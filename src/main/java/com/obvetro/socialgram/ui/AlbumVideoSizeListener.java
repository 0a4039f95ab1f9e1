/*
 * Resizes the preview surface when the video's size becomes known. The surface is scaled to keep
 * the video's aspect ratio with its longer side equal to the screen width.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.obvetro.socialgram.utils.DisplayUtils;

/**
 * Video Preview Playing Listeners
 *
 */
class AlbumVideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

	final AlbumFragment	fragment;

	AlbumVideoSizeListener(AlbumFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		// fit the longer side to the screen width
		int swidth = DisplayUtils.getScreenWidth();
		// For example, with a 1080 screen width, a 1920x1080 video gets 1080x607. A 720x1280 video
		// gets 607x1080, and a square video gets 1080x1080.
		int shetght = width > height ? (int) ((1.0f * swidth / width) * height)
				: height > width ? swidth
						: swidth;
		swidth = width > height ? swidth : height > width ? (int) ((1.0f * swidth / height) * width) : swidth;

		{
			ViewGroup.LayoutParams lp = fragment.surfaceView.getLayoutParams();
			lp.width = swidth;
			lp.height = shetght;
			fragment.surfaceView.setLayoutParams(lp);
		}
	}

}
