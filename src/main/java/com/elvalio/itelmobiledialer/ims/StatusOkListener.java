/*
 * Copies the typed text into the fragment's statusText view and only then calls postStatus, so the
 * view already holds the new note when the status is posted.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Takes the note typed in the dialog and posts the status.
 */
final class StatusOkListener implements DialogInterface.OnClickListener {
	private final StatusChangeFragment fragment;
	private final EditText input;

	StatusOkListener(final StatusChangeFragment fragment, final EditText input) {
		this.fragment = fragment;
		this.input = input;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		fragment.statusText.setText(input.getText().toString());
		fragment.postStatus();
	}
}
