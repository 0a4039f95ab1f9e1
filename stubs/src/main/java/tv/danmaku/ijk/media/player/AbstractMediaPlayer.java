package tv.danmaku.ijk.media.player;

/** Stand-in for ijkplayer's player base (a media engine): the two calls the app makes on it. */
public abstract class AbstractMediaPlayer {
	public abstract boolean isPlaying();

	public abstract void pause();
}
