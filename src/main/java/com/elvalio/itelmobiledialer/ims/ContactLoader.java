/*
 * Loads the open chat's messages in the background, chosen by the static currentNumber and
 * groupId. It marks them read, fetches up to 50 × pageCount, and records the row count on the
 * activity. Each start forces a fresh load. Delivery closes the cursor delivered before and
 * signals that the initial load is done.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * Loads the chat's newest messages (the pages asked for so far) and marks them read.
 */
final class ContactLoader extends AsyncTaskLoader<Cursor> {
	private final SendMessageActivity activity;

	ContactLoader(final SendMessageActivity activity, final Context context) {
		super(context);
		this.activity = activity;
	}

	private Cursor cursor;

	@Override
	public Cursor loadInBackground() {
		final String number = SendMessageActivity.currentNumber;
		final String groupId = SendMessageActivity.groupId;
		// With neither key set, an empty cursor with only an _id column is returned, so the
		// adapter still receives a result.
		if (number == null && groupId == null) {
			// a group still being created has no messages yet
			return new MatrixCursor(new String[] { "_id" });
		}
		final DatabaseHelper db = DatabaseHelper.getInstance(getContext());
		db.markMessagesRead(number, groupId);
		// Example: pageCount 2 asks for at most 100 messages; MessageAdapter pages on when the
		// cursor holds exactly that many.
		final Cursor c = db.getMessages(number, groupId, 50 * activity.pageCount);
		activity.messageCount = c.getCount();
		return c;
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}

	@Override
	public void deliverResult(final Cursor data) {
		final Cursor old = cursor;
		cursor = data;
		super.deliverResult(data);
		// The old cursor is closed only after the new one is handed on, so the adapter never binds
		// a closed cursor; a repeated delivery of the same cursor keeps it open.
		if (old != null && old != data) {
			old.close();
		}
		SendMessageActivity.setInitialLoadDone(activity);
	}
}
