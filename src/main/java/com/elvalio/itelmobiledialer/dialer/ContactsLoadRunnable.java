package com.elvalio.itelmobiledialer.dialer;

/** Starts loading the contacts of the invite list. */
final class ContactsLoadRunnable implements Runnable {
	final InviteFriendsFragment fragment;

	ContactsLoadRunnable(final InviteFriendsFragment inviteFriendsFragment) {
		this.fragment = inviteFriendsFragment;
	}

	@Override
	public final void run() {
		this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
	}
}
