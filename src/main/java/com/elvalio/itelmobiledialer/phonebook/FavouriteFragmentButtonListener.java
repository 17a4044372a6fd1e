/*
 * Toggles the favourite state through ContactUtil, using the fragment's activity as the context,
 * then refreshes the fragment's star icon.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtil;

/** The star of ShowDetailsFragment: toggles the contact's favourite state. */
final class FavouriteFragmentButtonListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	FavouriteFragmentButtonListener(final ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		final String id = fragment.contactId + "";
		ContactUtil.setFavourite(fragment.getActivity(), id, !ContactUtil.isFavourite(fragment.getActivity(), id));
		fragment.updateFavouriteIcon();
	}
}
