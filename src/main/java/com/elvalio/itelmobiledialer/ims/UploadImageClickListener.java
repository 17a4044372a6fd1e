package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Lets the user choose a new profile picture.
 */
final class UploadImageClickListener implements View.OnClickListener {
	private final StatusChangeFragment fragment;

	UploadImageClickListener(final StatusChangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(final View v) {
		StatusChangeFragment.openImageChooser(fragment);
	}
}
