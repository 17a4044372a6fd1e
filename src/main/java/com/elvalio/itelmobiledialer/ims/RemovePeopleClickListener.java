/*
 * Closes the chat's options, then starts IMSPeopleSelectionActivity with the current participants
 * under request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks members to remove from the group.
 */
final class RemovePeopleClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	RemovePeopleClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.toggleOptions();
		final Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
		intent.putExtra("numbers", activity.participants);
		// The picked members come back to the activity's result callback under request code 1002.
		activity.startActivityForResult(intent, 1002);
	}
}
