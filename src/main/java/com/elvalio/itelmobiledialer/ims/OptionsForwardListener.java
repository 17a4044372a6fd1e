package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Forwards the message: once the popup closes, a contact is picked for a new chat with its text.
 */
final class OptionsForwardListener implements View.OnClickListener {
	private final OptionsPopup popup;

	OptionsForwardListener(final OptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(final View v) {
		SendMessageActivity.contactPickPending = true;
		popup.dismiss();
	}
}
