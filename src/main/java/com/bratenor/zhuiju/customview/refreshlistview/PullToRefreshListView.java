/*
 * Supplies a plain ListView to the two-way pull wrapper and tests its ends by visible positions.
 */
package com.bratenor.zhuiju.customview.refreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createAdapterView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isFirstItemVisible() {
		return adapterView.getFirstVisiblePosition() == 0;
	}

	@Override
	protected boolean isLastItemVisible() {
		// Any visible part of the last row counts. On an empty list, count - 1 is -1, so any last
		// visible position of -1 or more passes.
		return adapterView.getLastVisiblePosition() >= adapterView.getCount() - 1;
	}
}
