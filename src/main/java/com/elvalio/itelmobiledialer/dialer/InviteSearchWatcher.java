/*
 * Hands the whole search text to InviteFriendsFragment.filterContacts after each edit. The
 * before-change and on-change callbacks do nothing, so filtering runs once per change, with the
 * final text.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.text.Editable;
import android.text.TextWatcher;

/** Filters the invite list as the search text changes. */
final class InviteSearchWatcher implements TextWatcher {
	final InviteFriendsFragment fragment;

	InviteSearchWatcher(final InviteFriendsFragment inviteFriendsFragment) {
		this.fragment = inviteFriendsFragment;
	}

	@Override
	public final void afterTextChanged(final Editable text) {
		this.fragment.filterContacts(text.toString());
	}

	@Override
	public final void beforeTextChanged(final CharSequence text, final int start, final int count, final int after) {
	}

	@Override
	public final void onTextChanged(final CharSequence text, final int start, final int before, final int count) {
	}
}
