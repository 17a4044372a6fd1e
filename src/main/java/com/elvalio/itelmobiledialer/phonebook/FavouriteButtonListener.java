/*
 * Reads the contact's favourite state through ContactUtil, writes the opposite value, then
 * refreshes the activity's star icon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/** The star of ShowDetailsActivity: toggles the contact's favourite state. */
final class FavouriteButtonListener implements View.OnClickListener {
	private final ShowDetailsActivity activity;

	FavouriteButtonListener(final ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		// ContactUtil takes the id as a string, so the numeric contactId is turned into its
		// decimal text.
		final String id = activity.contactId + "";
		ContactUtil.setFavourite(activity, id, !ContactUtil.isFavourite(activity, id));
		activity.updateFavouriteIcon();
	}
}
