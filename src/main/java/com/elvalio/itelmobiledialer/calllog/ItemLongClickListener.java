package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** A long press on a row of CallLogAdapter is left to the list, which opens the row's context menu. */
final class ItemLongClickListener implements View.OnLongClickListener {

	ItemLongClickListener(final CallLogAdapter adapter) {
	}

	@Override
	public boolean onLongClick(final View v) {
		return false;
	}
}
