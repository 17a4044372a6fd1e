package com.elvalio.itelmobiledialer.util;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Rebinds a list's rows when its scrolling comes to rest, so the rows shown get their data.
 */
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

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
	}
}
