/*
 * Keeps a drawable resource id given at construction and, when run, sets it as the background of
 * the registration_status image view on the rate screen. Because it changes a view, it has to run
 * on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class SetStatusBackgroundRunnable implements Runnable {
	final RateActivity activity;

	private final int backgroundResId;

	SetStatusBackgroundRunnable(final RateActivity rateActivity, final int backgroundResId) {
		this.activity = rateActivity;
		this.backgroundResId = backgroundResId;
	}

	@Override
	public final void run() {
		((ImageView) this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.backgroundResId);
	}
}
