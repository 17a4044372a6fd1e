package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * Loads the conversations shown so far (pages of 50) that match the search, and tells the fragment
 * their count.
 */
final class IMSHistoryCursorLoader extends AsyncTaskLoader<Cursor> {
	private final IMSHistoryFragment fragment;

	IMSHistoryCursorLoader(final IMSHistoryFragment fragment, final Context context) {
		super(context);
		this.fragment = fragment;
	}

	private Cursor cursor;

	@Override
	public Cursor loadInBackground() {
		final Cursor c = DatabaseHelper.getInstance(getContext()).getConversations(fragment.searchQuery,
				fragment.pageSize * fragment.page);
		fragment.totalCount = c.getCount();
		return c;
	}

	/** Like CursorLoader, the cursor shown before is closed once the new one is delivered. */
	@Override
	public void deliverResult(final Cursor data) {
		final Cursor old = cursor;
		cursor = data;
		super.deliverResult(data);
		if (old != null && old != data) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
