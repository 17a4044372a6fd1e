package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.database.DatabaseHelper;

/**
 * Reads the newest limit × loadCount calls of every type for CallLogFragment, sets its cursor
 * and itemCount, and loads again when the call log changes.
 */
final class CallLogCursorLoader extends CursorLoader {
	private final CallLogFragment fragment;
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	CallLogCursorLoader(final CallLogFragment fragment, final Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public Cursor loadInBackground() {
		final Cursor cursor = DatabaseHelper.getInstance(getContext()).getCallLogs(0, 3,
				fragment.limit * fragment.loadCount);
		cursor.registerContentObserver(observer);
		fragment.itemCount = cursor.getCount();
		fragment.cursor = cursor;
		return cursor;
	}
}
