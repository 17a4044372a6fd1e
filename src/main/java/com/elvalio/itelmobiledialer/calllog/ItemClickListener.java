package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/**
 * A tap on a row of CallLogAdapter: in selection mode it checks or unchecks the row, else the number goes to the
 * dial pad.
 */
final class ItemClickListener implements View.OnClickListener {
	private final CallLogAdapter adapter;
	private final String number;
	private final CallLogViewHolder2 viewHolder;

	ItemClickListener(final CallLogAdapter adapter, final String number,
			final CallLogViewHolder2 viewHolder) {
		this.adapter = adapter;
		this.number = number;
		this.viewHolder = viewHolder;
	}

	@Override
	public void onClick(final View v) {
		if (adapter.fragment.inSelectionMode) {
			viewHolder.selectCheckBox.toggle();
		} else {
			CallLogFragment.forwardToRootActivity(adapter.fragment, number);
		}
	}
}
