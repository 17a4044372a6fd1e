package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * Reads the newest limit × loadCount access-number calls (type 3) for CallLogHistoryFragment, sets
 * its cursor and itemCount, and loads again when the call log changes.
 */
final class HistoryCursorLoader extends CursorLoader {
	private final CallLogHistoryFragment fragment;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	HistoryCursorLoader(final CallLogHistoryFragment fragment, final Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		final Cursor cursor = DatabaseHelper.getInstance(getContext()).getCallLogs(3, 3,
				fragment.limit * fragment.loadCount);
		cursor.registerContentObserver(observer);
		fragment.itemCount = cursor.getCount();
		fragment.cursor = cursor;
		return cursor;
	}
}
