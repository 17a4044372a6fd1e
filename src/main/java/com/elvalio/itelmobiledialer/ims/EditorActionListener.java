/*
 * Any editor action on the message field sends the message, whatever the action id or key event.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key sends the message.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
	private final SendMessageActivity activity;

	EditorActionListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
		SendMessageActivity.sendMessage(activity);
		// Returning true consumes the action, so the keyboard's default handling does not also
		// run.
		return true;
	}
}
