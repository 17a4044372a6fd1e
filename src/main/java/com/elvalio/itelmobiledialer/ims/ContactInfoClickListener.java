/*
 * Handles a tap on the chat's contact bar. A group chat shows the members dialog with the
 * activity's participants. Otherwise the current number is looked up in the contacts provider, and
 * a match opens the phonebook details screen with the first match's id, lookup key and name.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;

/**
 * The contact bar: a group's members, or the contact's details when the number is a contact.
 */
final class ContactInfoClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	ContactInfoClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		if (SendMessageActivity.isGroup) {
			SendMessageActivity.showMembersDialog(activity, activity.participants);
			return;
		}
		// PhoneLookup matches the number against stored contact numbers; the projection order
		// fixes the column indexes 0, 1 and 2 read below.
		final Cursor c = activity.getContentResolver().query(Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(SendMessageActivity.currentNumber)),
				new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.LOOKUP_KEY,
						ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		// ContentResolver.query may return null; then the tap does nothing.
		if (c == null) {
			return;
		}
		// No row means the number is no contact, so nothing opens; only the first match is used.
		if (c.moveToFirst()) {
			activity.startActivity(new Intent().setClassName(activity,
					"com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity").putExtra("_id", c.getLong(0))
					.putExtra("lookup", c.getString(1)).putExtra("name", c.getString(2)));
		}
		c.close();
	}
}
