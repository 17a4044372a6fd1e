/*
 * Cancels the dialog that was clicked and leaves the fragment's status text and posted status as
 * they were.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;

/**
 * Closes the note dialog without a change.
 */
final class StatusCancelListener implements DialogInterface.OnClickListener {
	private final StatusChangeFragment fragment;

	StatusCancelListener(final StatusChangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}
