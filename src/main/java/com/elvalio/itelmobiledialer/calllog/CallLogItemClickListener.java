package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a row of CallLogCursorAdapter: in selection mode it checks or unchecks the row, else the number goes to the
 * dial pad.
 */
final class CallLogItemClickListener implements View.OnClickListener {
	private final CallLogCursorAdapter adapter;
	private final String number;
	private final CallLogViewHolder viewHolder;

	CallLogItemClickListener(final CallLogCursorAdapter adapter, final String number,
			final CallLogViewHolder viewHolder) {
		this.adapter = adapter;
		this.number = number;
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(final View v) {
		if (adapter.fragment.inSelectionMode) {
			viewHolder.selectCheckBox.toggle();
		} else {
			CallLogTabFragment.forwardToRootActivity(adapter.fragment, number);
		}
	}
}
