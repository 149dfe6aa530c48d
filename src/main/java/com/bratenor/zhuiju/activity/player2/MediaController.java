package com.bratenor.zhuiju.activity.player2;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bratenor.zhuiju.activity.player2.utils.StringUtils;

/**
 * The player's controls over the video: previous, play/pause, next, the position bar and the time.
 */
public class MediaController {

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
	private final boolean locked;
	private final LinearLayout bar;
	private final TextView previousButton;
	private final TextView playButton;
	private final TextView nextButton;
	private final TextView fileNameText;
	private final TextView timeText;
	private final SeekBar seekBar;
	private MediaPlayerControl player;
	private ViewGroup anchor;

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			update();
			bar.postDelayed(this, REFRESH_MS);
		}
	};

	public MediaController(Context context, boolean locked) {
		this.locked = locked;
		bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.VERTICAL);
		bar.setBackgroundColor(0x99000000);
		LinearLayout buttons = new LinearLayout(context);
		LinearLayout position = new LinearLayout(context);
		bar.addView(buttons);
		bar.addView(position);
		fileNameText = text(buttons, null);
		previousButton = text(buttons, "上一集");
		playButton = text(buttons, "暂停");
		nextButton = text(buttons, "下一集");
		seekBar = new SeekBar(context);
		seekBar.setMax(1000);
		position.addView(seekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		timeText = text(position, null);
		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.previous();
			}
		});
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (player.isPlaying()) {
					player.pause();
				} else {
					player.start();
				}
				update();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				player.next();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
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

	private static TextView text(LinearLayout row, String label) {
		TextView view = new TextView(row.getContext());
		view.setTextColor(0xFFFFFFFF);
		view.setPadding(16, 16, 16, 16);
		view.setText(label);
		row.addView(view);
		return view;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		this.player = player;
	}

	public void setAnchorView(View view) {
		anchor = (ViewGroup) view;
		anchor.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		bar.post(refresh);
	}

	public void setFileName(String name) {
		fileNameText.setText(name);
	}

	public void updatePreviousNextState(int size, int index) {
		previousButton.setEnabled(index > 0);
		nextButton.setEnabled(index < size - 1);
	}

	public boolean isLocked() {
		return locked;
	}

	public void release() {
		bar.removeCallbacks(refresh);
		if (anchor != null) {
			anchor.removeView(bar);
		}
	}

	private void update() {
		long duration = player.getDuration();
		long position = player.getCurrentPosition();
		playButton.setText(player.isPlaying() ? "暂停" : "播放");
		seekBar.setProgress(duration > 0 ? (int) (position * 1000 / duration) : 0);
		seekBar.setSecondaryProgress(player.getBufferPercentage() * 10);
		timeText.setText(StringUtils.generateTime(position) + "/" + StringUtils.generateTime(duration));
	}
}
