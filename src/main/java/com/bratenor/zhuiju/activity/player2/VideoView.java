/*
 * A SurfaceView that passes its surface events to the caller's SurfaceCallback, and resizes itself
 * inside its parent by one of four layouts. setVideoLayout computes the width and height from the
 * parent's size and the video's ratio, then records the height in mVideoHeight.
 */
package com.bratenor.zhuiju.activity.player2;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface the video is drawn on, sized by setVideoLayout.
 */
public class VideoView extends SurfaceView {

	public interface SurfaceCallback {
		void onSurfaceCreated(SurfaceHolder holder);

		void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

		void onSurfaceDestroyed(SurfaceHolder holder);
	}

	/**
	 * The height last applied by setVideoLayout, left at 0 until a layout has been applied.
	 */
	public int mVideoHeight;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Each SurfaceHolder event is forwarded unchanged to the callback, which is where a player
	 * gets the holder to draw on.
	 */
	public void initialize(Activity activity, final SurfaceCallback callback, boolean hwCodec) {
		getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				callback.onSurfaceCreated(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				callback.onSurfaceChanged(holder, format, width, height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				callback.onSurfaceDestroyed(holder);
			}
		});
	}

	/** layout 0: original size, 1: fit keeping the ratio, 2: stretch, 3: zoom to fill. */
	public void setVideoLayout(int layout, float userRatio, int videoWidth, int videoHeight, float videoAspectRatio) {
		ViewGroup parent = (ViewGroup) getParent();
		// Leaves the size unchanged while detached or while the video size is still unknown.
		if (parent == null || videoWidth <= 0 || videoHeight <= 0) {
			return;
		}
		int screenW = parent.getWidth();
		int screenH = parent.getHeight();
		// A positive given aspect ratio wins over the pixel size. A parent of height 0 gets the
		// video's own ratio, which makes the fit branches choose full width.
		float ratio = videoAspectRatio > 0 ? videoAspectRatio : (float) videoWidth / videoHeight;
		float screenRatio = screenH == 0 ? ratio : (float) screenW / screenH;
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Original size is used only when the video fits the parent; a larger video falls through
		// to the fit branch.
		if (layout == 0 && videoWidth <= screenW && videoHeight <= screenH) {
			lp.width = videoWidth;
			lp.height = videoHeight;
		} else if (layout == 2) {
			lp.width = screenW;
			lp.height = screenH;
		} else {
			// Example: a 1920 by 1080 parent (1.78) and a 4:3 video (1.33). Fit makes wider true:
			// 1.33 * 1080 = 1440 wide by 1080 high. Zoom makes it false: 1920 wide by 1920 / 1.33
			// = 1440 high, overflowing the parent vertically.
			boolean wider = layout == 3 ? screenRatio < ratio : screenRatio > ratio;
			lp.width = wider ? (int) (ratio * screenH) : screenW;
			lp.height = wider ? screenH : (int) (screenW / ratio);
		}
		mVideoHeight = lp.height;
		setLayoutParams(lp);
	}
}
