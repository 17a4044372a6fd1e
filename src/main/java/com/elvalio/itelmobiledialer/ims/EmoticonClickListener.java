/*
 * Toggles the emoticon grid: visible turns gone, and any other state, including invisible, turns
 * visible.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Shows or hides the emoticons grid.
 */
final class EmoticonClickListener implements View.OnClickListener {
	private final SendMessageActivity activity;

	EmoticonClickListener(final SendMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.emoticonGrid.setVisibility(activity.emoticonGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
