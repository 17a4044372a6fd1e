/*
 * Builds the contacts content URI for the fragment's contactId and starts ACTION_EDIT on it, which
 * opens the system editor for that contact.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/** Opens the system contact editor for the contact shown. */
final class EditButtonListener implements View.OnClickListener {
	private final ShowDetailsFragment fragment;

	EditButtonListener(final ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View view) {
		fragment.startActivity(new Intent(Intent.ACTION_EDIT,
				ContentUris.withAppendedId(Contacts.CONTENT_URI, fragment.contactId)));
	}
}
