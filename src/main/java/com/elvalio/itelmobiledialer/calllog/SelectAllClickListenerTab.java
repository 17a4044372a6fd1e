package com.elvalio.itelmobiledialer.calllog;

import android.view.View;

/** The select-all check box of CallLogTabFragment: selects every loaded row or none. */
final class SelectAllClickListenerTab implements View.OnClickListener {
	private final CallLogTabFragment fragment;

	SelectAllClickListenerTab(final CallLogTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		CallLogSelection.selectAll(fragment.selectedIds, fragment.cursor, fragment.selectAllCheckBox.isChecked());
		fragment.adapter.notifyDataSetChanged();
	}
}
