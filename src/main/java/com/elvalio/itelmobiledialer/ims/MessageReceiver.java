package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A message arrived or changed: the conversations are loaded again.
 */
final class MessageReceiver extends BroadcastReceiver {
	private final IMSHistoryFragment fragment;

	MessageReceiver(final IMSHistoryFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		fragment.refresh();
	}
}
