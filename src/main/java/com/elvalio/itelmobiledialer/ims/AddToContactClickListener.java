/*
 * A member row's add button: a click builds an insert intent on the contacts provider with the
 * row's number prefilled as the phone, and starts it through the adapter's fragment.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the system's new-contact screen with the member's number.
 */
final class AddToContactClickListener implements View.OnClickListener {
	private final GroupMembersOptionsAdapter adapter;
	private final String number;

	AddToContactClickListener(final GroupMembersOptionsAdapter adapter, final String number) {
		this.adapter = adapter;
		this.number = number;
	}

	@Override
	public void onClick(final View v) {
		final Intent i = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
		i.putExtra(ContactsContract.Intents.Insert.PHONE, number);
		// Launched through the fragment the adapter holds, which must still be attached to an
		// activity at click time.
		adapter.fragment.startActivity(i);
	}
}
