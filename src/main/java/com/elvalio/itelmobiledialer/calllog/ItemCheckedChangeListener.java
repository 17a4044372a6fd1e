package com.elvalio.itelmobiledialer.calllog;

import android.widget.CompoundButton;

/** A row's check box in CallLogAdapter: the row joins or leaves the fragment's selectedIds. */
final class ItemCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final CallLogAdapter adapter;

	ItemCheckedChangeListener(final CallLogAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		CallLogSelection.mark(adapter.fragment.selectedIds, ((CallLogViewHolder2) CallLogSelection.holderOf(button)).id,
				isChecked);
	}
}
