/*
 * A FrameLayout around one scrolling child that turns a finished vertical drag into a refresh
 * request in one of two directions. On lift, a drag down of more than 80 pixels with the first
 * item visible asks with mode 1. A drag up of more than 80 with the last item visible asks with
 * mode 2. Only one request is allowed at a time, until onRefreshComplete or setRefreshing(false).
 */
package com.bratenor.zhuiju.customview.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps a scrolling view: pulling down at its top refreshes (mode 1), pulling up at its end
 * loads more (mode 2).
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	/**
	 * Passed to onRefresh, so one listener can tell reloading from loading more.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 1;
	public static final int MODE_PULL_UP_TO_REFRESH = 2;

	public interface OnRefreshListener {
		void onRefresh(int mode);
	}

	private static final int PULL_DISTANCE = 80;

	protected final T adapterView;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs before subclass fields exist, so createAdapterView must not rely on them.
		adapterView = createAdapterView(context, attrs);
		addView(adapterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createAdapterView(Context context, AttributeSet attrs);

	protected abstract boolean isFirstItemVisible();

	protected abstract boolean isLastItemVisible();

	public T getAdapterView() {
		return adapterView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/** Shows the refreshing state; the first load comes from the owner itself. */
	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private void refresh(int mode) {
		// Set before the listener runs, so a listener that finishes at once and calls
		// onRefreshComplete leaves the flag cleared.
		refreshing = true;
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(mode);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = ev.getY() - downY;
			// A drag of exactly 80 does nothing. When both ends are visible a downward drag still
			// counts as down, and an upward one as up.
			if (dy > PULL_DISTANCE && isFirstItemVisible()) {
				refresh(MODE_PULL_DOWN_TO_REFRESH);
			} else if (dy < -PULL_DISTANCE && isLastItemVisible()) {
				refresh(MODE_PULL_UP_TO_REFRESH);
			}
		}
		// Never intercepts: the child keeps every touch, and this view only watches.
		return false;
	}
}
