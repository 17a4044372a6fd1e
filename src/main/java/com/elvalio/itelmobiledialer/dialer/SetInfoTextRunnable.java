/*
 * Keeps a text given at construction and, when run, writes it into the info text view of the rate
 * screen. Because it changes a view, it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class SetInfoTextRunnable implements Runnable {
	final RateActivity activity;

	private final CharSequence text;

	SetInfoTextRunnable(final RateActivity rateActivity, final CharSequence text) {
		this.activity = rateActivity;
		this.text = text;
	}

	@Override
	public final void run() {
		((TextView) this.activity.findViewById(R.id.info)).setText(this.text);
	}
}
