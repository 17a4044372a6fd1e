/*
 * Reuses PhoneNumberListAdapter's rows and showOptions but sends a tap to ShowDetailsFragment: the
 * row's text becomes the fragment's phoneNumber, the fragment's options layout shows, and its
 * number list stops taking clicks.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.List;

/** The contact's numbers in ShowDetailsFragment; a tap picks the number and opens the options. */
final class PhoneNumberFragmentAdapter extends PhoneNumberListAdapter {
	private final ShowDetailsFragment fragment;

	PhoneNumberFragmentAdapter(final ShowDetailsFragment fragment, final Context context, final List<String> numbers) {
		// The parent gets a null activity; the parent's onClick is the only code that uses it, and
		// this class overrides that method.
		super(null, context, numbers);
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View row) {
		fragment.phoneNumber = ((TextView) row).getText().toString();
		final View details = fragment.getView();
		showOptions(details.findViewById(R.id.show_options_layout), (ListView) details.findViewById(R.id.phoneno));
	}
}
