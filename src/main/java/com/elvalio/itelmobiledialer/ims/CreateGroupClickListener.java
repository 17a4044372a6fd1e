package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the people picker for a new group.
 */
final class CreateGroupClickListener implements View.OnClickListener {
	private final IMSHistoryFragment fragment;

	CreateGroupClickListener(final IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		IMSHistoryFragment.showPeopleSelection(fragment);
	}
}
