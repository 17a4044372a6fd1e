/*
 * Keeps a drawable resource id given at construction and, when run, sets it as the background of
 * the registration_status image view on the about screen. Because it changes a view, it has to run
 * on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class AboutStatusRunnable implements Runnable {
	final AboutActivity activity;

	AboutStatusRunnable(final AboutActivity aboutActivity, final int backgroundResId) {
		this.activity = aboutActivity;
		this.backgroundResId = backgroundResId;
	}

	private final int backgroundResId;

	@Override
	public final void run() {
		((ImageView) this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.backgroundResId);
	}
}
