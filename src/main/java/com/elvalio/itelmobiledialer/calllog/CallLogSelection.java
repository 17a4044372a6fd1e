package com.elvalio.itelmobiledialer.calllog;

import android.database.Cursor;
import android.view.View;

import java.util.ArrayList;

/** The selection rules the three pages share: selectedIds holds the Long ids of the checked rows. */
final class CallLogSelection {

	private CallLogSelection() {
	}

	/** With select-all checked every loaded row is selected, otherwise none. */
	static void selectAll(final ArrayList selectedIds, final Cursor cursor, final boolean all) {
		selectedIds.clear();
		if (all && cursor != null) {
			for (cursor.moveToPosition(-1); cursor.moveToNext();) {
				selectedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
			}
		}
	}

	/** The view holder of the row a check box sits in (calllog_items: row > log_item > item_select). */
	static Object holderOf(final View checkBox) {
		return ((View) checkBox.getParent().getParent()).getTag();
	}

	/** A row's check box changed: its id joins or leaves the selection. */
	static void mark(final ArrayList selectedIds, final Long id, final boolean checked) {
		selectedIds.remove(id);
		if (checked) {
			selectedIds.add(id);
		}
	}
}
