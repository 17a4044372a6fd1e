package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** A long press on a row of CallLogHistoryAdapter is left to the list, which opens the row's context menu. */
final class HistoryItemLongClickListener implements View.OnLongClickListener {

	HistoryItemLongClickListener(final CallLogHistoryAdapter adapter) {
	}

	@Override
	public boolean onLongClick(final View v) {
		return false;
	}
}
