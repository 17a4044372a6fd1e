/*
 * Loads, through contactsLoader, the contacts whose STARRED column equals 1, ordered by display
 * name.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.Loader;

/** The starred contacts. */
public class FavouriteContactsFragment extends ContactListFragment {
	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return contactsLoader(Contacts.STARRED);
	}
}
