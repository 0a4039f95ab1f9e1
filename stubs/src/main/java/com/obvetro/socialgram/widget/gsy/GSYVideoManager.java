package com.obvetro.socialgram.widget.gsy;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;

/**
 * Stand-in for the GSYVideoPlayer fork's shared player manager (a media engine on ijkplayer):
 * one android.media.MediaPlayer at a time for the player view that last asked to play, and the
 * tag of what it plays.
 */
public class GSYVideoManager {
	private static final GSYVideoManager instance = new GSYVideoManager();

	Player player;
	private String playTag = "";

	public static GSYVideoManager instance() {
		return instance;
	}

	/** The current player, or null when none is playing or paused. */
	public AbstractMediaPlayer getMediaPlayer() {
		return player;
	}

	public String getPlayTag() {
		return playTag;
	}

	public void setPlayTag(String playTag) {
		this.playTag = playTag == null ? "" : playTag;
	}

	public static void onPause() {
		if (instance.player != null) {
			instance.player.pause();
		}
	}

	public static void onResume() {
		if (instance.player != null && instance.player.prepared) {
			instance.player.mediaPlayer.start();
		}
	}

	boolean isCurrent(StandardGSYVideoPlayer view) {
		return player != null && player.view == view;
	}

	/** Plays source in view, in place of whatever played before. */
	void play(final StandardGSYVideoPlayer view, String source) {
		release();
		setPlayTag(view.playTag);
		final Player p = new Player(view);
		player = p;
		try {
			p.mediaPlayer.setDataSource(source);
			p.mediaPlayer.setLooping(view.looping);
			p.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					p.prepared = true;
					if (view.playPosition > 0) {
						mp.seekTo(view.playPosition);
					}
					mp.start();
					view.onVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
					if (view.callback != null) {
						view.callback.onPrepared(view.url, view.title);
					}
				}
			});
			p.mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					if (player == p) {
						release();
					}
					return true;
				}
			});
			SurfaceTexture texture = view.textureView.getSurfaceTexture();
			if (texture != null) {
				p.mediaPlayer.setSurface(new Surface(texture));
			}
			p.mediaPlayer.prepareAsync();
		} catch (Exception e) {
			release();
		}
	}

	void release() {
		if (player != null) {
			player.mediaPlayer.release();
			player = null;
		}
	}

	static class Player extends AbstractMediaPlayer {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		final StandardGSYVideoPlayer view;
		boolean prepared;

		Player(StandardGSYVideoPlayer view) {
			this.view = view;
		}

		@Override
		public boolean isPlaying() {
			return prepared && mediaPlayer.isPlaying();
		}

		@Override
		public void pause() {
			if (isPlaying()) {
				mediaPlayer.pause();
			}
		}
	}
}
