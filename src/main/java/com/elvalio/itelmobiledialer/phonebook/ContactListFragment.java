package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;

/**
 * A page of contacts: a list that its loader fills and refresh() reloads. A tap shows the contact's
 * details in the hosting ShowDetailsListener.
 */
abstract class ContactListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	private SimpleCursorAdapter adapter;

	/** The contacts (name and id) whose flag column is set. */
	final Loader<Cursor> contactsLoader(final String flag) {
		return new CursorLoader(getActivity(), Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME },
				flag + " = ?", new String[] { "1" }, Contacts.DISPLAY_NAME);
	}

	SimpleCursorAdapter createAdapter() {
		return new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
				new String[] { Contacts.DISPLAY_NAME }, new int[] { android.R.id.text1 }, 0);
	}

	/** The details bundle of the row: "name" and the contact's "_id". */
	Bundle details(final Cursor row) {
		final Bundle bundle = new Bundle();
		bundle.putString("name", row.getString(row.getColumnIndex(Contacts.DISPLAY_NAME)));
		bundle.putLong("_id", row.getLong(row.getColumnIndex(Contacts._ID)));
		return bundle;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = createAdapter();
		setListAdapter(adapter);
		getLoaderManager().initLoader(0, null, this);
	}

	public void refresh() {
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(final Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(final ListView list, final View view, final int position, final long id) {
		if (getActivity() instanceof ShowDetailsListener) {
			((ShowDetailsListener) getActivity()).showDetails(details((Cursor) adapter.getItem(position)));
		}
	}
}
