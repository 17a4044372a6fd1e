/*
 * Tracks a conversation row's check in the fragment's selection. A group row adds or removes its
 * group id in selectedGroupIds, and any other row its number in selectedNumbers.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.CompoundButton;

/**
 * Keeps a row's check in the fragment's selection: the group id for a group row, else the number.
 */
final class HistoryCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	private final IMSHistoryAdapter adapter;
	private final String groupId;

	HistoryCheckedChangeListener(final IMSHistoryAdapter adapter, final String groupId) {
		this.adapter = adapter;
		this.groupId = groupId;
	}

	@Override
	public void onCheckedChanged(final CompoundButton button, final boolean checked) {
		View row = (View) button.getParent();
		// Climbs from the check box to the row tagged with its view holder, so the number comes
		// from the row as currently bound.
		while (!(row.getTag() instanceof IMSHistoryViewHolder)) {
			row = (View) row.getParent();
		}
		final Object key = groupId != null ? groupId : ((IMSHistoryViewHolder) row.getTag()).number;
		final java.util.ArrayList list = groupId != null ? adapter.fragment.selectedGroupIds
				: adapter.fragment.selectedNumbers;
		// Remove, then add, keeps a single copy of the key however often the listener fires.
		list.remove(key);
		if (checked) {
			list.add(key);
		}
	}
}
