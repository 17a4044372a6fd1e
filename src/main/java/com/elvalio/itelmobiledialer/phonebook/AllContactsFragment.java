/*
 * Loads, through the shared contactsLoader, every contact whose HAS_PHONE_NUMBER column equals 1,
 * ordered by display name.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.Loader;

/** Every contact that has a phone number. */
public class AllContactsFragment extends ContactListFragment {
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return contactsLoader(Contacts.HAS_PHONE_NUMBER);
	}
}
