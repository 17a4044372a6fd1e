package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a row of CallLogHistoryAdapter: in selection mode it checks or unchecks the row, else the number goes to the
 * dial pad.
 */
final class HistoryItemClickListener implements View.OnClickListener {
	private final CallLogHistoryAdapter adapter;
	private final String number;
	private final CallLogHistoryViewHolder viewHolder;

	HistoryItemClickListener(final CallLogHistoryAdapter adapter, final String number,
			final CallLogHistoryViewHolder viewHolder) {
		this.adapter = adapter;
		this.number = number;
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(final View v) {
		if (adapter.fragment.inSelectionMode) {
			viewHolder.selectCheckBox.toggle();
		} else {
			adapter.fragment.passNumberToParent(number);
		}
	}
}
