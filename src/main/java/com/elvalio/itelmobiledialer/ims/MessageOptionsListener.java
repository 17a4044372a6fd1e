/*
 * Stores the tapped message's id and text in SendMessageActivity's statics, then opens the options
 * popup below the row with the activity's margin and offset.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Opens the options popup (copy, delete, forward) for one message.
 */
final class MessageOptionsListener implements View.OnClickListener {
	private final SendMessageActivity activity;
	private final long id;
	private final String text;

	MessageOptionsListener(final SendMessageActivity activity, final long id, final String text) {
		this.activity = activity;
		this.id = id;
		this.text = text;
	}

	@Override
	public void onClick(final View v) {
		// Set before the popup shows; a tap on another row overwrites both.
		SendMessageActivity.pendingRecordId = id;
		SendMessageActivity.composeText = text;
		activity.optionsPopup.showAsDropDown(v, activity.dropdownMargin, activity.dropdownOffsetTop);
	}
}
