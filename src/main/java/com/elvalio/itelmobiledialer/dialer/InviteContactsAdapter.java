/*
 * Binds contact rows from a cursor that has _id and display_name columns, and tags each check box
 * with the contact id. Clicks add or remove that id in an insertion-ordered set. The set outlives
 * row reuse and feeds getSelectedContacts.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/** The invite list's rows: a contact's name and a check box; it keeps the ids of the checked contacts. */
final class InviteContactsAdapter extends android.support.v4.widget.CursorAdapter implements View.OnClickListener {
	final InviteFriendsActivity activity;
	private final LinkedHashSet<String> selected = new LinkedHashSet<String>();

	InviteContactsAdapter(final InviteFriendsActivity inviteFriendsActivity) {
		// No cursor yet and no automatic requery; a cursor is supplied later.
		super(inviteFriendsActivity, null, false);
		this.activity = inviteFriendsActivity;
	}

	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		return this.activity.getLayoutInflater().inflate(R.layout.invite_contact_item, parent, false);
	}

	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
		final String id = cursor.getString(cursor.getColumnIndex("_id"));
		((TextView) view.findViewById(R.id.contact_name)).setText(cursor.getString(cursor.getColumnIndex("display_name")));
		final CheckBox check = (CheckBox) view.findViewById(R.id.contact_check);
		check.setTag(id);
		// Rows are recycled, so the check state is always reset from the set and never left over
		// from the row's previous contact.
		check.setChecked(this.selected.contains(id));
		check.setOnClickListener(this);
	}

	@Override
	public final void onClick(final View view) {
		if (((CheckBox) view).isChecked()) {
			// Adding an id twice keeps a single entry.
			this.selected.add((String) view.getTag());
		} else {
			this.selected.remove(view.getTag());
		}
	}

	final ArrayList<String> getSelectedContacts() {
		// Returns a fresh list in checking order, so callers may change it without touching the
		// selection.
		return new ArrayList<String>(this.selected);
	}
}
