/*
 * Copies SendMessageActivity's static composeText to the clipboard as plain text labelled
 * "message", then closes the popup; the text comes from that static field, not from the popup.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

/**
 * Copies the message's text to the clipboard.
 */
final class OptionsCopyListener implements View.OnClickListener {
	private final OptionsPopup popup;

	OptionsCopyListener(final OptionsPopup popup) {
		this.popup = popup;
	}

	@Override
	public void onClick(final View v) {
		((ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("message", SendMessageActivity.composeText));
		popup.dismiss();
	}
}
