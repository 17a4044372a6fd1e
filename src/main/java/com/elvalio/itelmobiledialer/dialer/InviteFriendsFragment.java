/*
 * Lists device contacts that have a phone number, together with a search box, and lets the user
 * start an SMS or email invite. The view is inflated in onCreateView and wired in
 * onActivityCreated. Contact rows come from a CursorLoader: onLoadFinished hands its cursor to the
 * adapter and onLoaderReset clears it. Typing reaches filterContacts through a text watcher, which
 * restarts loader 0 when the query changes. The invite buttons copy the adapter's selected
 * contacts into the activity and show one of four numbered dialogs, depending on whether anything
 * was selected.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.ListScrollListener;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.Objects;

public final class InviteFriendsFragment extends android.support.v4.app.Fragment implements View.OnClickListener, android.support.v4.app.LoaderManager.LoaderCallbacks {
	private ListView listView = null;
	EditText searchText = null;
	private Handler handler = null;
	/**
	 * Columns read for each contact row; cursor adapters need the _id column.
	 */
	private String[] projection = { "_id", "display_name", "photo_id" };
	String searchQuery = null;
	InviteContactsAdapter contactsAdapter = null;
	private ViewGroup rootView = null;
	private Bundle savedInstance = null;

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		this.rootView = (ViewGroup) inflater.inflate(R.layout.invite_friends_layout, null);

		// Publishes the application context on a static field of InviteFriendsActivity.
		InviteFriendsActivity.appContext = inflater.getContext().getApplicationContext();
		return this.rootView;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onLoaderReset(final android.support.v4.content.Loader loader) {
		// Passing null makes the adapter drop and close its old cursor once the loader's data is
		// no longer valid.
		this.contactsAdapter.changeCursor(null);
	}

	@Override
	public final void onLoadFinished(final android.support.v4.content.Loader loader, final Object data) {

		final Cursor cursor = (Cursor) data;
		this.contactsAdapter.changeCursor(cursor);

	}

	public final boolean filterContacts(String query) {
		// Empty text is turned into null, so a cleared box and no query compare as the same state.
		if (TextUtils.isEmpty(query)) {
			query = null;
		}
		// Restart the loader only when the query actually changed.
		if (((this.searchQuery != null) || (query != null)) && ((this.searchQuery == null) || !this.searchQuery.equals(query))) {
			// Cases: null to null skips, null to "a" and "a" to null restart, "a" to "a" skips.
			this.searchQuery = query;
			this.getLoaderManager().restartLoader(0, null, this);
		}
		return true;
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(final int id, final Bundle args) {

		// Once the view exists, the search box text overrides the stored query, so every restart
		// uses the box's current contents.
		if (this.searchText != null) {
			this.searchQuery = this.searchText.getText().toString();
		}

		// A non-empty query is URI-encoded and appended as the last path segment of the contacts
		// filter URI; otherwise all contacts are queried.
		final Uri contentUri = ((this.searchQuery != null) && !this.searchQuery.equals("")) ? Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(this.searchQuery))
				: ContactsContract.Contacts.CONTENT_URI;
		// The selection keeps only rows with a non-empty name and a phone number, sorted by name
		// with localized collation.
		return new android.support.v4.content.CursorLoader(this.getActivity(), contentUri, this.projection, "((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))", null, "display_name COLLATE LOCALIZED ASC");
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.savedInstance = savedInstanceState;
		// The handler is created on the main thread, so the posted load runs there after this
		// method returns.
		this.handler = new Handler();
		this.searchText = (EditText) this.rootView.findViewById(R.id.searchText);
		this.searchText.addTextChangedListener(new InviteSearchWatcher(this));

		this.listView = (ListView) this.rootView.findViewById(android.R.id.list);
		// requireNonNull fails immediately if getActivity() returns null at this point.
		this.contactsAdapter = new InviteContactsAdapter(Objects.requireNonNull((InviteFriendsActivity) this.getActivity()));
		this.listView.setAdapter(this.contactsAdapter);
		// The scroll listener is stored statically on the activity as well as attached to the
		// list.
		InviteFriendsActivity.scrollListener = new ListScrollListener(this.contactsAdapter);
		this.listView.setOnScrollListener(InviteFriendsActivity.scrollListener);

		this.rootView.findViewById(R.id.invite_by_sms).setOnClickListener(this);
		this.rootView.findViewById(R.id.invite_by_email).setOnClickListener(this);

		this.handler.post(new ContactsLoadRunnable(this));
	}

	@Override
	public final void onClick(final View view) {
		Log.i("Button Pressed", "Button id: " + view.getId());
		((InviteFriendsActivity) this.getActivity()).selectedContacts = ((InviteContactsAdapter) this.listView.getAdapter()).getSelectedContacts();
		// With no selection, dialogs 103 (SMS) and 104 (email) are used; otherwise 101 and 102.
		// Each dialog is removed before it is shown, so it is rebuilt rather than reused from the
		// activity's cache.
		if (((InviteFriendsActivity) this.getActivity()).selectedContacts.size() == 0) {
			switch (view.getId()) {
			case R.id.invite_by_sms:
				this.getActivity().removeDialog(103);
				this.getActivity().showDialog(103);
				break;
			case R.id.invite_by_email:
				this.getActivity().removeDialog(104);
				this.getActivity().showDialog(104);
				break;
			default:
				break;
			}
		} else {
			switch (view.getId()) {
			case R.id.invite_by_sms:
				this.getActivity().removeDialog(101);
				this.getActivity().showDialog(101);
				break;
			case R.id.invite_by_email:
				this.getActivity().removeDialog(102);
				this.getActivity().showDialog(102);
				break;
			default:
				break;
			}
		}
	}

}
