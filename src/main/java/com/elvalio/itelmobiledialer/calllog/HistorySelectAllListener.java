package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** The select-all check box of CallLogHistoryFragment: selects every loaded row or none. */
final class HistorySelectAllListener implements View.OnClickListener {
	private final CallLogHistoryFragment fragment;

	HistorySelectAllListener(final CallLogHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		CallLogSelection.selectAll(fragment.selectedIds, fragment.cursor, fragment.selectAllCheckBox.isChecked());
		fragment.adapter.notifyDataSetChanged();
	}
}
