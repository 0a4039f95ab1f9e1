package com.obvetro.socialgram.widget.gsy;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.obvetro.socialgram.utils.danikula.CacheDirProvider;
import com.obvetro.socialgram.utils.danikula.FileNameEncoder;

import java.io.File;

/**
 * Stand-in for the GSYVideoPlayer fork's player view (a media engine's view): the video plays
 * through GSYVideoManager onto a TextureView, under the thumb view until the first start. With
 * cacheWithPlay, a video already in the video cache (CacheDirProvider, FileNameEncoder) plays from
 * there; there is no caching while playing.
 */
public class StandardGSYVideoPlayer extends GSYVideoPlayer {
	final TextureView textureView;
	private View thumbView;
	String url;
	String title;
	private boolean cacheWithPlay;
	private File cachePath;
	private boolean fillWidth;
	String playTag = "";
	boolean looping;
	int playPosition;
	SampleListener callback;

	public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		textureView = new TextureView(context);
		addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				if (GSYVideoManager.instance().isCurrent(StandardGSYVideoPlayer.this)) {
					GSYVideoManager.instance().player.mediaPlayer.setSurface(new Surface(surface));
				}
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				return true;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.onClick();
				}
			}
		});
	}

	/** cachePath: the video cache folder, or null for CacheDirProvider's. */
	public void setUp(String url, boolean cacheWithPlay, File cachePath, String title) {
		this.url = url;
		this.cacheWithPlay = cacheWithPlay;
		this.cachePath = cachePath;
		this.title = title;
	}

	public void setPlayTag(String playTag) {
		this.playTag = playTag;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
	}

	public void setPlayPosition(int playPosition) {
		this.playPosition = playPosition;
	}

	public void setStandardVideoAllCallBack(SampleListener callback) {
		this.callback = callback;
	}

	/** Starts playing (the stand-in plays on any network). */
	public void playWithWifi() {
		String source = url;
		if (cacheWithPlay && url != null) {
			File dir = cachePath != null ? cachePath : CacheDirProvider.getCacheDirectory(getContext());
			File cached = new File(dir, new FileNameEncoder().generate(url));
			if (cached.length() > 0) {
				source = cached.getAbsolutePath();
			}
		}
		if (thumbView != null) {
			thumbView.setVisibility(GONE);
		}
		GSYVideoManager.instance().play(this, source);
	}

	public void onVideoPause() {
		if (GSYVideoManager.instance().isCurrent(this)) {
			GSYVideoManager.onPause();
		}
	}

	public void onVideoResume() {
		if (GSYVideoManager.instance().isCurrent(this)) {
			GSYVideoManager.onResume();
		}
	}

	/** The view shown before playing, w×h (-1: the player's width or height), centred. */
	public void setThumbImageView(View view, int width, int height) {
		removeThumbImageView();
		thumbView = view;
		addView(view, new LayoutParams(width < 0 ? LayoutParams.MATCH_PARENT : width,
				height < 0 ? LayoutParams.MATCH_PARENT : height, Gravity.CENTER));
	}

	public void removeThumbImageView() {
		if (thumbView != null) {
			removeView(thumbView);
			thumbView = null;
		}
	}

	/** The video spans the player's width, its height by the video's aspect. */
	public void setFillWidth(boolean fillWidth) {
		this.fillWidth = fillWidth;
	}

	void onVideoSize(int width, int height) {
		if (fillWidth && width > 0) {
			setVideoSize(LayoutParams.MATCH_PARENT, getWidth() * height / width);
		}
	}

	/** The video fills the whole player. */
	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			setVideoSize(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
	}

	/** The video area's size in px, centred in the player. */
	public void setSize(int width, int height) {
		setVideoSize(width, height);
	}

	private void setVideoSize(int width, int height) {
		ViewGroup.LayoutParams params = textureView.getLayoutParams();
		params.width = width;
		params.height = height;
		textureView.requestLayout();
	}
}
