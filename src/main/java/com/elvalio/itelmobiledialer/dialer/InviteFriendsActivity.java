/*
 * Hosts InviteFriendsFragment and the invite dialogs. Dialogs 101 and 102 show the count of
 * selectedContacts and, on OK, start an SMS or e-mail intent built from those contact ids. Dialogs
 * 103 and 104 only tell the user that nobody is selected. The SMS intent takes each contact's
 * first phone number from ContactUtil. The e-mail intent queries every address of each contact
 * from the contacts provider.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;

/**
 * Invite friends: the contacts with phone numbers, to invite by SMS or e-mail. Dialogs 101 / 102
 * confirm an invitation by SMS / e-mail, 103 / 104 say that nobody is selected.
 */
public class InviteFriendsActivity extends FragmentActivity {
	static Context appContext;
	static ListScrollListener scrollListener;
	ArrayList<String> selectedContacts = new ArrayList<String>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself; adding it again would
		// stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new InviteFriendsFragment()).commit();
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case 101:
		case 102:
			// The choice is captured here so the OK listener later builds the matching intent.
			final boolean bySms = id == 101;
			return builder.setMessage(getString(bySms ? R.string.invite_confirm_sms : R.string.invite_confirm_email, selectedContacts.size()))
					.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							startActivity(bySms ? smsIntent() : emailIntent());
						}
					}).setNegativeButton(R.string.cancel, null).create();
		case 103:
		case 104:
			return builder.setMessage(id == 103 ? R.string.invite_none_sms : R.string.invite_none_email)
					.setPositiveButton(R.string.ok_button, null).create();
		default:
			return super.onCreateDialog(id);
		}
	}

	private Intent smsIntent() {
		final ArrayList<String> numbers = new ArrayList<String>();
		for (final String contactId : selectedContacts) {
			final ArrayList<String> contactNumbers = ContactUtil.getPhoneNumbers(this, contactId);
			// Contacts without any number are skipped rather than leaving an empty slot.
			if (!contactNumbers.isEmpty()) {
				numbers.add(contactNumbers.get(0));
			}
		}
		// Two contacts with 111 and 222 give smsto:111;222; with no numbers at all the address is
		// just smsto:.
		return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + TextUtils.join(";", numbers)))
				.putExtra("sms_body", getString(R.string.invite_text));
	}

	private Intent emailIntent() {
		final ArrayList<String> addresses = new ArrayList<String>();
		for (final String contactId : selectedContacts) {
			final Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Email.ADDRESS },
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
			// A null cursor adds nothing for that contact, and the loop moves on to the next id.
			if (cursor != null) {
				while (cursor.moveToNext()) {
					addresses.add(cursor.getString(0));
				}
				cursor.close();
			}
		}
		// The recipients go in as an array, the subject is the app name and the body is the invite
		// text.
		return new Intent(Intent.ACTION_SEND).setType("message/rfc822")
				.putExtra(Intent.EXTRA_EMAIL, addresses.toArray(new String[addresses.size()]))
				.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
				.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text));
	}
}
