package com.elvalio.itelmobiledialer.calllog;

import android.widget.CompoundButton;

/** A row's check box in CallLogCursorAdapter: the row joins or leaves the fragment's selectedIds. */
final class CallLogItemCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private final CallLogCursorAdapter adapter;

	CallLogItemCheckedListener(final CallLogCursorAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		CallLogSelection.mark(adapter.fragment.selectedIds, ((CallLogViewHolder) CallLogSelection.holderOf(button)).id,
				isChecked);
	}
}
