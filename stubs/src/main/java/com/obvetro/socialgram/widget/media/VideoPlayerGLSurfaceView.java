/*
 * Each setVideoSource call releases any earlier player before making a new one, and the surface
 * callbacks attach the display when the surface appears and detach it when it goes, painting the
 * clear colour while no player exists.
 */
package com.obvetro.socialgram.widget.media;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Stand-in for the CGE engine's GL video view (a renderer): an android.media.MediaPlayer plays the
 * video straight onto this SurfaceView. Filters are kept but not rendered; the fit flag is kept.
 */
public class VideoPlayerGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public interface PlayerStartListener {
		void onPrepared(MediaPlayer player);
	}

	public interface PlayerEventListener {
		boolean onError(MediaPlayer player, int what, int extra);

		default void onCompletion(MediaPlayer player) {
		}

		default void onPrepared(MediaPlayer player) {
		}
	}

	public interface VideoPlayerBufferingListener {
		void onPrepareBuffering(MediaPlayer player);
	}

	private MediaPlayer player;
	private VideoPlayerBufferingListener bufferingListener;
	private String filterConfig = "";
	private boolean fitFullView;
	private int clearColor = Color.BLACK;
	private boolean pausedByView;

	public VideoPlayerGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/** Plays uri: startListener, then eventListener, hear when it is ready. */
	public void setVideoSource(Uri uri, final PlayerStartListener startListener, final PlayerEventListener eventListener) {
		releaseVideo();
		final MediaPlayer mp = new MediaPlayer();
		player = mp;
		mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer p) {
				if (startListener != null) {
					startListener.onPrepared(p);
				}
				if (eventListener != null) {
					eventListener.onPrepared(p);
				}
			}
		});
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer p) {
				if (eventListener != null) {
					eventListener.onCompletion(p);
				}
			}
		});
		mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer p, int what, int extra) {
				return eventListener != null && eventListener.onError(p, what, extra);
			}
		});
		if (bufferingListener != null) {
			bufferingListener.onPrepareBuffering(mp);
		}
		try {
			mp.setDataSource(getContext(), uri);
			// Before the surface is valid, the display is attached later in surfaceCreated;
			// prepareAsync then reports readiness through the listeners set above.
			if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
				mp.setDisplay(getHolder());
			}
			mp.prepareAsync();
		} catch (Exception e) {
			if (eventListener != null) {
				eventListener.onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	/** Kept for the caller; the stand-in shows the video unfiltered. "" clears it. */
	public void setFilterWithConfig(String config) {
		filterConfig = config == null ? "" : config;
	}

	public void setFitFullView(boolean fit) {
		fitFullView = fit;
	}

	/** The colour shown while no video frame is there. */
	public void setClearColor(int color) {
		clearColor = color;
	}

	public void setPlayerInitializeCallback(VideoPlayerBufferingListener listener) {
		bufferingListener = listener;
	}

	public void pausePlayback() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void releaseVideo() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/** Stops the video and lets go of it. */
	public void reset() {
		releaseVideo();
	}

	public void onPause() {
		pausedByView = player != null && player.isPlaying();
		pausePlayback();
	}

	public void onResume() {
		if (pausedByView && player != null) {
			player.start();
		}
		pausedByView = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(holder);
		} else {
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				canvas.drawColor(clearColor);
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			player.setDisplay(null);
		}
	}
}
