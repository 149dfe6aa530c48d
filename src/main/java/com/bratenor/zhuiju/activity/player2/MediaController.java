/*
 * Builds the on-video control bar in code and forwards its actions to a MediaPlayerControl. The
 * constructor lays out three rows and wires one shared click listener plus a seek listener.
 * setMediaPlayer must come before setAnchorView, because attaching the bar starts a once-a-second
 * refresh and calls the player straight away. update() reads position, duration, buffer and
 * playing state back from the player. release stops the refresh and detaches the bar. The locked
 * flag is checked by every handler except the lock button's.
 */
package com.bratenor.zhuiju.activity.player2;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratenor.zhuiju.activity.player2.utils.StringUtils;

/**
 * The player's controls over the video: previous, play/pause, next, the position bar and the time,
 * snapshot, video mode, 5 s back and forward, stop and a lock; while locked only the lock acts.
 * A pinch on the video zooms it.
 */
public class MediaController {

	/**
	 * Everything the bar needs from the player. Positions and durations are in milliseconds, as
	 * update() passes them to StringUtils.generateTime.
	 */
	public interface MediaPlayerControl {
		int getBufferPercentage();

		long getCurrentPosition();

		long getDuration();

		boolean isPlaying();

		void pause();

		void seekTo(long pos);

		void start();

		void previous();

		void next();

		void toggleVideoMode(int mode);

		void stop();

		void showMenu();

		float scale(float val);

		void snapshot();

		void removeLoadingView();

		long goForward();

		long goBack();
	}

	private static final int REFRESH_MS = 1000;
	private boolean locked;
	/**
	 * Cycles through 0 to 3, one step per press of the mode button.
	 */
	private int videoMode = 1; // the player starts in mode 1
	private final LinearLayout bar;
	private final TextView previousButton;
	private final TextView playButton;
	private final TextView nextButton;
	private final TextView snapshotButton;
	private final TextView modeButton;
	private final TextView backButton;
	private final TextView forwardButton;
	private final TextView stopButton;
	private final TextView lockButton;
	private final TextView fileNameText;
	private final TextView timeText;
	private final SeekBar seekBar;
	/**
	 * Null until setMediaPlayer; any click, seek, pinch or refresh before then would dereference
	 * it.
	 */
	private MediaPlayerControl player;
	private ViewGroup anchor;

	/**
	 * Reposts itself after each update, so the refresh keeps going until release removes it from
	 * the bar's queue.
	 */
	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			update();
			bar.postDelayed(this, REFRESH_MS);
		}
	};

	/**
	 * lockedAtStart decides both the initial lock and the lock button's first label. The rows are:
	 * file name, previous, play and next; then the tools; then the seek bar and time text.
	 */
	public MediaController(Context context, boolean lockedAtStart) {
		locked = lockedAtStart;
		bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setBackgroundColor(0x99000000);
		LinearLayout buttons = new LinearLayout(context);
		LinearLayout tools = new LinearLayout(context);
		LinearLayout position = new LinearLayout(context);
		bar.addView(buttons);
		bar.addView(tools);
		bar.addView(position);
		fileNameText = text(buttons, null);
		previousButton = text(buttons, "上一集");
		playButton = text(buttons, "暂停");
		nextButton = text(buttons, "下一集");
		snapshotButton = text(tools, "截图");
		modeButton = text(tools, "画面");
		backButton = text(tools, "后退");
		forwardButton = text(tools, "快进");
		stopButton = text(tools, "停止");
		lockButton = text(tools, locked ? "解锁" : "锁定");
		seekBar = new SeekBar(context);
		// A 0 to 1000 range gives the bar per-mille resolution independent of the video's length.
		seekBar.setMax(1000);
		// Width 0 with weight 1 lets the seek bar take whatever width the time text leaves.
		position.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		timeText = text(position, null);
		View.OnClickListener act = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lock button is checked first so it still works while locked; every other
				// button returns early when locked, so it reaches neither the player nor update.
				if (v == lockButton) {
					locked = !locked;
					lockButton.setText(locked ? "解锁" : "锁定");
				} else if (locked) {
					return;
				} else if (v == previousButton) {
					player.previous();
				} else if (v == playButton) {
					if (player.isPlaying()) {
						player.pause();
					} else {
						player.start();
					}
				} else if (v == nextButton) {
					player.next();
				} else if (v == snapshotButton) {
					player.snapshot();
				} else if (v == modeButton) {
					// Example: 1 goes to 2, 3 goes to 0, and 0 goes back to 1.
					videoMode = (videoMode + 1) % 4;
					player.toggleVideoMode(videoMode);
				} else if (v == backButton) {
					player.goBack();
				} else if (v == forwardButton) {
					player.goForward();
				} else if (v == stopButton) {
					player.stop();
				}
				// Refreshes at once so the play label and position reflect the action without
				// waiting up to a second for the next tick.
				update();
			}
		};
		for (TextView button : new TextView[] { previousButton, playButton, nextButton, snapshotButton, modeButton,
				backButton, forwardButton, stopButton, lockButton }) {
			button.setOnClickListener(act);
		}
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser skips the changes that update() itself makes, which would otherwise
				// seek on every refresh. Example: progress 250 of a 600000 ms video seeks to
				// 600000 * 250 / 1000 = 150000 ms.
				if (fromUser && !locked) {
					player.seekTo(player.getDuration() * progress / 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * Adds a white, padded TextView to the row; a null label leaves it empty for setFileName or
	 * update to fill.
	 */
	private static TextView text(LinearLayout row, String label) {
		TextView view = new TextView(row.getContext());
		view.setTextColor(0xFFFFFFFF);
		view.setPadding(12, 12, 12, 12);
		view.setText(label);
		row.addView(view);
		return view;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	/**
	 * The view must be a ViewGroup that takes FrameLayout params, since the bar is added with
	 * bottom gravity. Calling this twice would add the same bar twice.
	 */
	public void setAnchorView(View view) {
		anchor = (ViewGroup) view;
		anchor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		bar.post(refresh);
		player.removeLoadingView(); // the controls take over from the loading view
		final ScaleGestureDetector pinch = new ScaleGestureDetector(view.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						if (!locked) {
							player.scale(detector.getScaleFactor());
						}
						return true;
					}
				});
		// The anchor's touches go only to the pinch detector, whose answer becomes the touch
		// result.
		anchor.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return pinch.onTouchEvent(event);
			}
		});
	}

	public void setFileName(String name) {
		fileNameText.setText(name);
	}

	/**
	 * Example: with 3 items, index 0 disables previous and enables next, and index 2 disables
	 * next.
	 */
	public void updatePreviousNextState(int size, int index) {
		previousButton.setEnabled(index > 0);
		nextButton.setEnabled(index < size - 1);
	}

	public boolean isLocked() {
		return locked;
	}

	/**
	 * Works also when setAnchorView never ran; removing an unposted callback does nothing.
	 */
	public void release() {
		bar.removeCallbacks(refresh);
		if (anchor != null) {
			anchor.removeView(bar);
		}
	}

	/**
	 * Example: position 90000 of 360000 ms sets progress 250. A duration of 0 keeps progress at 0
	 * instead of dividing by zero. Buffering of 40 percent becomes secondary progress 400 on the
	 * same 0 to 1000 scale.
	 */
	private void update() {
		long duration = player.getDuration();
		long position = player.getCurrentPosition();
		playButton.setText(player.isPlaying() ? "暂停" : "播放");
		seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
		seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		timeText.setText(StringUtils.generateTime(position) + "/" + StringUtils.generateTime(duration));
	}
}
