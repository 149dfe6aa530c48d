/*
 * Plays one video in a bound service. A client binds, takes the service from
 * LocalBinder.getService, gives it a surface with setDisplay, and calls initialize. That releases
 * any earlier player, creates a MediaPlayer with this service as every listener, and prepares it
 * asynchronously. onPrepared sets initialized, seeks to the requested start fraction and reports
 * success. Until then, the position and size queries return 0 and the control calls do nothing.
 * Every step is passed to the VPlayerListener, and release reports closing before and after
 * freeing the player.
 */
package com.bratenor.zhuiju.activity.player2;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;

/**
 * Plays one video with android.media.MediaPlayer for the bound player screen and reports each
 * step through VPlayerListener.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnVideoSizeChangedListener {

	public interface VPlayerListener {
		void onHWRenderFailed();

		void onSubChanged(String text);

		void onSubChanged(byte[] pixels, int width, int height);

		void onOpenStart();

		void onOpenSuccess();

		void onOpenFailed();

		void onBufferStart();

		void onBufferComplete();

		void onPlaybackComplete();

		void onCloseStart();

		void onCloseComplete();

		void onVideoSizeChanged(int width, int height);

		void onDownloadRateChanged(int kbPerSec);
	}

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	/**
	 * Handed out by onBind; clients in the same process call its getService to reach this instance
	 * directly.
	 */
	private final IBinder binder = new LocalBinder();
	private MediaPlayer player;
	private VPlayerListener listener;
	private SurfaceHolder holder;
	private Uri uri;
	/**
	 * True only between onPrepared and release, so the methods that check it never touch a null or
	 * unprepared player.
	 */
	private boolean initialized;
	private boolean buffering;
	/**
	 * The last percentage reported by onBufferingUpdate, 0 to 100.
	 */
	private float bufferProgress;
	/**
	 * A fraction of the video's length, applied once in onPrepared.
	 */
	private float startPosition;
	/**
	 * 0 after start, 1 when the screen marks playback for resuming; other values are stored as
	 * given.
	 */
	private int state;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	public void setVPlayerListener(VPlayerListener listener) {
		this.listener = listener;
	}

	/** Opens uri; a startPosition between 0 and 1 is the fraction of the video to start at. */
	public void initialize(Uri uri, String displayName, boolean saveUri, float startPosition,
			VPlayerListener listener, int parentId, boolean hwCodec) {
		// Runs first, so a second initialize frees the earlier player. Its close callbacks go to
		// the earlier listener, since the new one is stored only afterwards.
		release();
		this.uri = uri;
		this.listener = listener;
		this.startPosition = startPosition;
		listener.onOpenStart();
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnErrorListener(this);
		player.setOnCompletionListener(this);
		player.setOnInfoListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnVideoSizeChangedListener(this);
		try {
			player.setDataSource(this, uri);
			// The surface may arrive before or after initialize; setDisplay keeps the holder so
			// either order works.
			if (holder != null) {
				player.setDisplay(holder);
			}
			// Returns at once; the result arrives later through onPrepared or onError.
			player.prepareAsync();
		} catch (Exception e) {
			listener.onOpenFailed();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		initialized = true;
		// Example: 0.25 of a 3600000 ms video seeks to 900000 ms. A fraction of 0, or 1 and above,
		// starts at the beginning.
		if (startPosition > 0 && startPosition < 1) {
			mp.seekTo((int) (startPosition * mp.getDuration()));
		}
		listener.onOpenSuccess();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Only an error before preparation is reported as an open failure. Returning true marks
		// every error handled, so MediaPlayer does not go on to call onCompletion for it.
		if (!initialized) {
			listener.onOpenFailed();
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		listener.onPlaybackComplete();
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			buffering = true;
			listener.onBufferStart();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			buffering = false;
			listener.onBufferComplete();
		}
		return true;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferProgress = percent;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		listener.onVideoSizeChanged(width, height);
	}

	public boolean isInitialized() {
		return initialized;
	}

	public Uri getUri() {
		return uri;
	}

	public void setDisplay(SurfaceHolder holder) {
		this.holder = holder;
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	public void releaseSurface() {
		setDisplay(null);
	}

	public boolean isPlaying() {
		return initialized && player.isPlaying();
	}

	public boolean isBuffering() {
		return buffering;
	}

	public void start() {
		if (initialized) {
			player.start();
			// Starting clears any resume mark set through setState.
			state = 0;
		}
	}

	/** Pauses; start() goes on from the same place. */
	public void stop() {
		if (initialized) {
			player.pause();
		}
	}

	/** 1: paused by the app, to go on when it comes back. */
	public void setState(int state) {
		this.state = state;
	}

	public boolean needResume() {
		return state == 1;
	}

	/** Seeks to a fraction (0 to 1) of the video. */
	public void seekTo(float fraction) {
		if (initialized) {
			// Example: 0.5 of a 120000 ms video seeks to 60000 ms.
			player.seekTo((int) (fraction * player.getDuration()));
		}
	}

	public long getCurrentPosition() {
		return initialized ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return initialized ? player.getDuration() : 0;
	}

	public int getVideoWidth() {
		return initialized ? player.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return initialized ? player.getVideoHeight() : 0;
	}

	public float getVideoAspectRatio() {
		int h = getVideoHeight();
		// Example: 1920 by 1080 gives about 1.78; a height of 0, including before preparation,
		// gives 0.
		return h == 0 ? 0 : (float) getVideoWidth() / h;
	}

	/** How much is buffered, 0 to 100. */
	public float getBufferProgress() {
		return bufferProgress;
	}

	/** The frame at the current position, read from the playing address; null when it can't be read. */
	public Bitmap getCurrentFrame() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Opens a separate retriever on the same address with no extra headers. Any
			// RuntimeException, including one from a null uri, yields null.
			retriever.setDataSource(uri.toString(), new HashMap<String, String>());
			// getFrameAtTime takes microseconds, so milliseconds are multiplied by 1000: 12500 ms
			// becomes 12500000.
			return retriever.getFrameAtTime(getCurrentPosition() * 1000);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// The retriever is freed on every path, including after a successful frame.
				retriever.release();
			} catch (IOException e) {
				// nothing more to free
			}
		}
	}

	public void setVolume(float left, float right) {
		if (player != null) {
			player.setVolume(left, right);
		}
	}

	// MediaPlayer chooses these by itself; the screen's settings are taken and kept.
	public void setBuffer(int bytes) {
	}

	public void setVideoQuality(int quality) {
	}

	public void setDeinterlace(boolean deinterlace) {
	}

	public void setSubEncoding(String encoding) {
	}

	public void setSubShown(boolean shown) {
	}

	public void setSubPath(String path) {
	}

	/**
	 * Does nothing when no player exists, so repeated calls and onDestroy after a release report
	 * no second close.
	 */
	public void release() {
		if (player != null) {
			if (listener != null) {
				listener.onCloseStart();
			}
			player.release();
			player = null;
			initialized = false;
			if (listener != null) {
				listener.onCloseComplete();
			}
		}
	}

	/**
	 * Clears only the address; after this getUri returns null and getCurrentFrame returns null.
	 */
	public void releaseContext() {
		uri = null;
	}
}
