package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.view.View;

/**
 * Picks people to add: to the group, or with this chat's number to a new group (which asks a name).
 */
final class AddPeopleClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	AddPeopleClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.toggleOptions();
		final Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
		intent.putExtra("showgroupname", !SendMessageActivity.isGroup);
		activity.startActivityForResult(intent, 1001);
	}
}
