package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** The select-all check box of CallLogFragment: selects every loaded row or none. */
final class SelectAllClickListener implements View.OnClickListener {
	private final CallLogFragment fragment;

	SelectAllClickListener(final CallLogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		CallLogSelection.selectAll(fragment.selectedIds, fragment.cursor, fragment.selectAllCheckBox.isChecked());
		fragment.adapter.notifyDataSetChanged();
	}
}
