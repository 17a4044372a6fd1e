/*
 * Has the adapter rebind the visible rows each time the list comes to rest, so views are updated
 * once rather than on every scroll step.
 */
package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/** Redraws a list's rows once it stops scrolling. */
public final class ListScrollListener implements AbsListView.OnScrollListener {
	private final BaseAdapter adapter;

	public ListScrollListener(final BaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Left empty: only changes of scroll state matter here.
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
	}
}
