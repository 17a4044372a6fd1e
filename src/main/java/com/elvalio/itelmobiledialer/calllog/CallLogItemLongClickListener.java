package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** A long press on a row of CallLogCursorAdapter is left to the list, which opens the row's context menu. */
final class CallLogItemLongClickListener implements View.OnLongClickListener {

	CallLogItemLongClickListener(final CallLogCursorAdapter adapter) {
	}

	@Override
	public boolean onLongClick(final View v) {
		return false;
	}
}
