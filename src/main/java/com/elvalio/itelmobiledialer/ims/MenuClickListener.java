package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * The menu button shows or hides the chat's options.
 */
final class MenuClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	MenuClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.toggleOptions();
	}
}
