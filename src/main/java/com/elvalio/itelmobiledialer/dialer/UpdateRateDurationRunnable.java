/*
 * Writes a rate and a duration, given at construction, into the dialer screen's two labels, each
 * prefixed with its localized caption. For example, a caption "Rate: " with rate "0.05" gives
 * "Rate: 0.05". Because it changes views, it has to run on the UI thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class UpdateRateDurationRunnable implements Runnable {
	final ITelMobileDialerGUI activity;
	private final String rate;
	private final String duration;

	UpdateRateDurationRunnable(final ITelMobileDialerGUI activity, final String rate, final String duration) {
		this.activity = activity;
		this.rate = rate;
		this.duration = duration;
	}

	@Override
	public final void run() {
		this.activity.rateText.setText(new StringBuilder(String.valueOf(this.activity.getString(R.string.rate))).append(this.rate).toString());
		this.activity.durationText.setText(new StringBuilder(String.valueOf(this.activity.getString(R.string.duration))).append(this.duration).toString());
	}
}
