/*
 * A FrameLayout that wraps one scrolling child made by its subclass and watches the touches
 * passing through to it. On lift, if the finger moved down more than 80 pixels while the child is
 * at its top and no refresh is running, it marks itself refreshing and calls the listener.
 * onRefreshComplete clears the flag so the next pull can fire. Touches are only watched, never
 * taken, so the child still scrolls.
 */
package com.bratenor.zhuiju.customview.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Wraps a scrolling view; pulling it down from its top (Mode.PULL_FROM_START) asks for a refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/**
	 * Raw pixels, compared with the drag from DOWN to UP: down at y 10 and up at y 200 is 190,
	 * which passes.
	 */
	private static final int PULL_DISTANCE = 80;

	protected final T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> onRefreshListener;
	/**
	 * Blocks further pulls until onRefreshComplete; setRefreshing also sets it.
	 */
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Called from the constructor before subclass fields are initialised, so
		// createRefreshableView must not rely on them.
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the wrapped view shows its first line at the top. */
	protected abstract boolean isReadyForPullStart();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/** Shows the refreshing state; the owner loads by itself. */
	public void setRefreshing(boolean doScroll) {
		refreshing = true;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mode == Mode.PULL_FROM_START
				&& !refreshing && ev.getY() - downY > PULL_DISTANCE && isReadyForPullStart()) {
			refreshing = true;
			if (onRefreshListener != null) {
				onRefreshListener.onRefresh(this);
			}
		}
		// Returning false leaves the gesture with the child, so a pull never stops the list from
		// scrolling.
		return false;
	}

	/** A pull where no row takes the touch, as on an empty list. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Reached when no child takes the DOWN. Returning true keeps the later events, including
		// the UP, coming here, so the pull is still judged.
		onInterceptTouchEvent(ev);
		return true;
	}
}
