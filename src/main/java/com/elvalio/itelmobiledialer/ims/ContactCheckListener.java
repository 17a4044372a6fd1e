/*
 * Mirrors one picker row's check box into the adapter's selectedNumbers under that row's number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps a picker row's check in the adapter's selected numbers.
 */
final class ContactCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final ContactSelectionAdapter adapter;
	private final String number;

	ContactCheckListener(final ContactSelectionAdapter adapter, final String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean checked) {
		// Removing first, then adding only when checked, keeps at most one copy of the number from
		// this row, even if true arrives twice.
		adapter.selectedNumbers.remove(number);
		if (checked) {
			adapter.selectedNumbers.add(number);
		}
	}
}
