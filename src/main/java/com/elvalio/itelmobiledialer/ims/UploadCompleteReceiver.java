/*
 * On the upload-complete broadcast, decodes the stored profile picture file at the size of the
 * owner image view and shows it; the picture is read from the file, not from the intent.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.signalling.ProfilePictureUploader;

/**
 * The new profile picture was uploaded: the status page shows it.
 */
final class UploadCompleteReceiver extends BroadcastReceiver {
	private final StatusChangeFragment fragment;

	UploadCompleteReceiver(final StatusChangeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// The view's height goes first, then its width; before layout both are zero.
		final Bitmap bitmap = ProfilePictureUploader.decodeBitmap(
				ProfilePictureUploader.getProfilePictureFile(context, null).getAbsolutePath(),
				fragment.ownerImage.getHeight(), fragment.ownerImage.getWidth());
		// A null result leaves the picture already shown.
		if (bitmap != null) {
			fragment.ownerImage.setImageBitmap(bitmap);
		}
	}
}
