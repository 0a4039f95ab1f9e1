/*
 * Chooses one of two playback routes from the intent: a local file played through a SurfaceView
 * and MediaPlayer, or a URL handed to a StandardGSYVideoPlayer. A null videoPath marks the URL
 * route, and the lifecycle methods use it to pause, resume and release the GSY player only on that
 * route. The MediaPlayer is released while holding the StringUtil.PLAY_KEY lock, and a tap or back
 * closes the screen with the filter_bottom_out exit animation.
 */
package com.obvetro.socialgram.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.obvetro.socialgram.R;
import com.obvetro.socialgram.utils.ImageUtils;
import com.obvetro.socialgram.utils.StringUtil;
import com.obvetro.socialgram.widget.gsy.GSYVideoPlayer;
import com.obvetro.socialgram.widget.gsy.StandardGSYVideoPlayer;

import java.io.File;

/**
 * Plays one video full screen. Extras: "vid_path" (a local file, played when it exists),
 * "vid_url" (played through the video player otherwise) and "vid_thumb" (shown until it plays).
 * A tap leaves the screen.
 */
public class PlayVidActivity extends BaseActivity implements View.OnClickListener {

	String videoPath;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	/** Playback position in ms, kept while the surface is away */
	int mediaType = 0;

	private StandardGSYVideoPlayer videoPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playvid);
		String path = getIntent().getStringExtra("vid_path");
		String url = getIntent().getStringExtra("vid_url");
		String thumb = getIntent().getStringExtra("vid_thumb");

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_video);
		videoPlayer = (StandardGSYVideoPlayer) findViewById(R.id.gsyVideoPlayer);
		// A path that is empty or whose file is missing falls through to the URL route, even when
		// a path was given.
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			videoPlayer.setVisibility(View.GONE);
			// Only this route sets videoPath, which later tells the lifecycle methods to leave the
			// GSY player alone.
			videoPath = path;
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(new VideoSurfaceCallback(this));
			surfaceView.setOnClickListener(this);
		} else {
			surfaceView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(thumb)) {
				ImageView thumbView = new ImageView(this);
				thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				thumbView.setImageBitmap(ImageUtils.decodeScaledFile(thumb, 1.0f));
				videoPlayer.setThumbImageView(thumbView, -1, -1);
			}
			videoPlayer.setUp(url, true, null, "");
			videoPlayer.setLooping(true);
			videoPlayer.setStandardVideoAllCallBack(new VideoPlayerListener2(this));
			videoPlayer.playWithWifi();
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoPath == null) {
			videoPlayer.onVideoPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (videoPath == null) {
			videoPlayer.onVideoResume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (videoPath == null) {
			GSYVideoPlayer.releaseAllVideos();
		}
		// Held while releasing so this cannot run alongside other blocks synchronized on
		// StringUtil.PLAY_KEY; the null check makes a second release do nothing.
		synchronized (StringUtil.PLAY_KEY) {
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// 0 means no enter animation for the screen underneath; filter_bottom_out plays as this
		// screen leaves.
		overridePendingTransition(0, R.anim.filter_bottom_out);
	}

	/**
	 * The local video plays again from the start when it ends.
	 */
	public class CompletionListener implements MediaPlayer.OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mediaType = 0;
			// Seeking to 0 and starting again makes the local video loop without end.
			mp.seekTo(0);
			mp.start();
		}
	}
}
