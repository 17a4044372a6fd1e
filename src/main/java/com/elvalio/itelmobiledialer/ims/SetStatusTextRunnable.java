/*
 * Sets the chat's ims_status_text to the message given at construction; it touches a view, so it
 * must run on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * Shows the registration status text in the chat.
 */
final class SetStatusTextRunnable implements Runnable {
	private final SendMessageActivity activity;
	private final String message;

	SetStatusTextRunnable(final SendMessageActivity activity, final String message) {
		this.activity = activity;
		this.message = message;
	}

	@Override
	public void run() {
		((TextView) activity.findViewById(R.id.ims_status_text)).setText(message);
	}
}
