package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a picked contact: its name first, then its phone numbers.
 */
public final class ContactNumberReader {

	private static final ContactNumberReader instance = new ContactNumberReader();

	private ContactNumberReader() {
	}

	public static ContactNumberReader getInstance() {
		return instance;
	}

	/** The contact's name followed by its numbers; empty when the contact is not found. */
	public List<String> getNumbers(final Context context, final Uri contactUri) {
		final List<String> result = new ArrayList<String>();
		final Cursor c = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (c == null) {
			return result;
		}
		try {
			if (c.moveToFirst()) {
				result.add(c.getString(1));
				result.addAll(ContactUtil.getPhoneNumbers(context, c.getString(0)));
			}
		} finally {
			c.close();
		}
		return result;
	}
}
