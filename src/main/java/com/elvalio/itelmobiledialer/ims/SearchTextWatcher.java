/*
 * Hands the whole search field text to the fragment's setSearchQuery after each edit; the other
 * two TextWatcher callbacks do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the conversations by the search text.
 */
final class SearchTextWatcher implements TextWatcher {
	private final IMSHistoryFragment fragment;

	SearchTextWatcher(final IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}

	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
	}

	@Override
	public void afterTextChanged(final Editable s) {
		// Runs after every edit, so each keystroke sets the query anew.
		fragment.setSearchQuery(s.toString());
	}
}
