package com.elvalio.itelmobiledialer.calllog;

import android.widget.CompoundButton;

/** A row's check box in CallLogHistoryAdapter: the row joins or leaves the fragment's selectedIds. */
final class HistoryItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final CallLogHistoryAdapter adapter;

	HistoryItemCheckedListener(final CallLogHistoryAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		CallLogSelection.mark(adapter.fragment.selectedIds, ((CallLogViewHolder) CallLogSelection.holderOf(button)).id,
				isChecked);
	}
}
