/*
 * Sets the chat's ims_status_icon to the drawable resource given at construction; it touches a
 * view, so it must run on the UI thread.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * Shows the registration state icon in the chat.
 */
final class SetStatusIconRunnable implements Runnable {
	private final SendMessageActivity activity;
	private final int drawable;

	SetStatusIconRunnable(final SendMessageActivity activity, final int drawable) {
		this.activity = activity;
		this.drawable = drawable;
	}

	@Override
	public void run() {
		((ImageView) activity.findViewById(R.id.ims_status_icon)).setImageResource(drawable);
	}
}
