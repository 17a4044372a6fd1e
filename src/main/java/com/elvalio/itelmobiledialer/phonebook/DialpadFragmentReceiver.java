package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The dial pad takes over (com.elvalio.dialer.dialpad_intent_filter): the details step back and the
 * root shows the dial pad.
 */
final class DialpadFragmentReceiver extends BroadcastReceiver {
	private final ShowDetailsFragment fragment;

	DialpadFragmentReceiver(final ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final PhoneBookContainerActivity container = (PhoneBookContainerActivity) fragment.getActivity();
		container.closeOptionsOrGoBack();
		container.notifyRoot();
	}
}
