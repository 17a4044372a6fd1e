/*
 * Shows numbers in phonebook_number_row rows and makes the adapter each row's click listener. A
 * tap stores the row's text as the activity's phoneNumber, then showOptions reveals the options
 * layout and makes the number list unclickable; subclasses pass other views to showOptions.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.List;

/** The contact's numbers in ShowDetailsActivity; a tap picks the number and opens the options. */
class PhoneNumberListAdapter extends ArrayAdapter<String> implements View.OnClickListener {
	private final ShowDetailsActivity activity;

	PhoneNumberListAdapter(final ShowDetailsActivity activity, final Context context, final List<String> numbers) {
		super(context, R.layout.phonebook_number_row, numbers);
		this.activity = activity;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Every row, new or recycled, gets this adapter as its listener again.
		final View row = super.getView(position, convertView, parent);
		row.setOnClickListener(this);
		return row;
	}

	static void showOptions(final View options, final ListView list) {
		options.setVisibility(View.VISIBLE);
		list.setClickable(false);
	}

	@Override
	public void onClick(final View row) {
		// The cast requires each row's root view to be a TextView.
		activity.phoneNumber = ((TextView) row).getText().toString();
		showOptions(activity.optionsLayout, activity.phoneNumberList);
	}
}
