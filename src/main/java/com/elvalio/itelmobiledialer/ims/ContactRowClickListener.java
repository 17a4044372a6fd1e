package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * A tap on a picker row checks or unchecks it.
 */
final class ContactRowClickListener implements View.OnClickListener {
	private final ContactSelectionAdapter adapter;
	private final ContactViewHolder holder;

	ContactRowClickListener(final ContactSelectionAdapter adapter, final ContactViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(final View v) {
		holder.checkBox.toggle();
	}
}
