package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The dial pad takes over (com.elvalio.dialer.dialpad_intent_filter): the details screen closes. */
final class DialpadReceiver extends BroadcastReceiver {
	private final ShowDetailsActivity activity;

	DialpadReceiver(final ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		activity.finish();
	}
}
