/*
 * When the select-all box is checked, rebuilds the fragment's selection from its current cursor: a
 * row with a group id goes into selectedGroupIds, otherwise its number goes into selectedNumbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.database.Cursor;
import android.view.View;

/**
 * Select all checks every conversation shown; unchecking it clears the selection.
 */
final class SelectAllClickListener implements View.OnClickListener {
	private final IMSHistoryFragment fragment;

	SelectAllClickListener(final IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		// Both sets are cleared first, so unchecking selects nothing and checking keeps no stale
		// entries.
		fragment.selectedNumbers.clear();
		fragment.selectedGroupIds.clear();
		final Cursor c = fragment.cursor;
		if (fragment.selectAllCheckBox.isChecked() && c.moveToFirst()) {
			do {
				final String groupId = c.getString(c.getColumnIndex("groupid"));
				if (groupId == null) {
					fragment.selectedNumbers.add(c.getString(c.getColumnIndex("number")));
				} else {
					fragment.selectedGroupIds.add(groupId);
				}
			} while (c.moveToNext());
		}
		fragment.adapter.notifyDataSetChanged();
	}
}
