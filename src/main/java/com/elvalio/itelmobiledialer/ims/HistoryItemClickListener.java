/*
 * Opens the chat screen for a conversation row. A one-to-one row passes its number; a group row
 * passes its group id and its member list read from the database.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * Opens the chat of a conversation row: the group's or the number's.
 */
final class HistoryItemClickListener implements View.OnClickListener {
	private final IMSHistoryAdapter adapter;
	private final String groupId;
	private final String number;

	HistoryItemClickListener(final IMSHistoryAdapter adapter, final long id, final String groupId, final String number) {
		this.adapter = adapter;
		this.groupId = groupId;
		this.number = number;
	}

	@Override
	public void onClick(final View v) {
		final Intent intent = new Intent(adapter.fragment.getActivity(), SendMessageActivity.class);
		if (groupId == null) {
			intent.putExtra("number", number);
		} else {
			intent.putExtra("groupid", groupId);
			// Read at tap time, so the chat starts with the group's current members rather than
			// those present when the row was bound.
			intent.putExtra("selectednumbers",
					DatabaseHelper.getInstance(v.getContext()).getGroupMembers(groupId));
		}
		adapter.fragment.startActivity(intent);
	}
}
