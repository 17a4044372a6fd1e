/*
 * Fills a contacts page from the engine database's subscribed cursor instead of the phone's
 * contacts, loaded in the background by SubscribedLoader. Each local broadcast on the message
 * intent restarts the loader for as long as the fragment exists. Rows show the name, the presence
 * note and a presence icon chosen in setViewValue. A tapped row's details pair the service's name
 * with the phone contact found by looking up its number.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/** The contacts known to the VoIP service, with their presence, as the engine stores them. */
public class SubscribedContactsFragment extends ContactListFragment implements SimpleCursorAdapter.ViewBinder {

	private static final class SubscribedLoader extends CursorLoader {
		SubscribedLoader(final Context context) {
			super(context);
		}

		@Override
		public Cursor loadInBackground() {
			final Cursor cursor = DatabaseHelper.getInstance(getContext()).getSubscribedCursor(null);
			// getCount makes the cursor fill its window here on the background thread, not on the
			// UI thread when the list first reads it.
			cursor.getCount();
			return cursor;
		}
	}

	/** The engine's news (presence and notes among them): the page loads again. */
	private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			refresh();
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(messageReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(messageReceiver);
	}

	@Override
	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		return new SubscribedLoader(getActivity());
	}

	@Override
	SimpleCursorAdapter createAdapter() {
		final SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.phonebook_subscribed_row, null,
				new String[] { "name", "presencenote", "presencestate" },
				new int[] { R.id.subscribed_name, R.id.subscribed_note, R.id.subscribed_presence }, 0);
		adapter.setViewBinder(this);
		return adapter;
	}

	@Override
	public boolean setViewValue(final View view, final Cursor cursor, final int column) {
		// Returning false lets the adapter bind the name and the note as plain text.
		if (view.getId() != R.id.subscribed_presence) {
			return false;
		}
		// 1 shows online, 2 busy and 3 away; any other value, 0 included, shows offline.
		switch (cursor.getInt(column)) {
			case 1:
				((ImageView) view).setImageResource(R.drawable.presence_online);
				break;
			case 2:
				((ImageView) view).setImageResource(R.drawable.presence_busy);
				break;
			case 3:
				((ImageView) view).setImageResource(R.drawable.presence_away);
				break;
			default:
				((ImageView) view).setImageResource(R.drawable.presence_offline);
				break;
		}
		return true;
	}

	/** The name the service gave and the id of the phone contact with the number (-1 when none). */
	@Override
	Bundle details(final Cursor row) {
		final Bundle bundle = new Bundle();
		bundle.putString("name", row.getString(row.getColumnIndex("name")));
		// Looks up the subscribed number in the phone's contacts with PhoneLookup, URI-encoding it
		// as the path segment.
		final Cursor contact = getActivity().getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(row.getString(row.getColumnIndex("number")))),
				new String[] { PhoneLookup._ID }, null, null, null);
		// With no match or a null cursor the id is -1; with several matches the first row's id is
		// used.
		bundle.putLong("_id", contact != null && contact.moveToFirst() ? contact.getLong(0) : -1);
		// Only the lookup cursor is closed here; the row cursor belongs to the adapter.
		if (contact != null) {
			contact.close();
		}
		return bundle;
	}
}
