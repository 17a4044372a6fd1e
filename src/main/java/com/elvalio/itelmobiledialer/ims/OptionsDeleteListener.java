/*
 * Deletes the record whose id is in SendMessageActivity's static pendingRecordId, restarts loader
 * 0 so the chat reloads without it, then closes the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Deletes the message from the database; the chat shows the rest.
 */
final class OptionsDeleteListener implements View.OnClickListener {
	private final OptionsPopup popup;

	OptionsDeleteListener(final OptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(final View v) {
		popup.database.deleteMessage(SendMessageActivity.pendingRecordId);
		// The cast requires the popup's context to be the SendMessageActivity.
		final SendMessageActivity activity = (SendMessageActivity) popup.context;
		activity.getSupportLoaderManager().restartLoader(0, null, activity);
		popup.dismiss();
	}
}
