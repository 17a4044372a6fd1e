/*
 * Asks the engine to remove one number from the fragment's group, through a local broadcast on the
 * dialer GUI action, then closes the options dialog.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

/**
 * Removes the member from the group (removegroupmember to the engine).
 */
final class RemoveClickListener implements View.OnClickListener {
	private final GroupMembersOptionsAdapter adapter;
	private final String number;

	RemoveClickListener(final GroupMembersOptionsAdapter adapter, final String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The extra is a two-element array: the group id first, then the member's number.
		i.putExtra("removegroupmember", new String[] { adapter.fragment.groupId, number });
		LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(i);
		adapter.fragment.dismiss();
	}
}
