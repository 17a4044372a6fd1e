/*
 * Sends through the static SendMessageActivity.sendMessage, passing it the activity that owns this
 * button.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The send button sends the message.
 */
final class SendClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	SendClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		SendMessageActivity.sendMessage(activity);
	}
}
