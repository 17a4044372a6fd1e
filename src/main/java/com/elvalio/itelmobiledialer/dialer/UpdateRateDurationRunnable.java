package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class UpdateRateDurationRunnable implements Runnable {
	final ITelMobileDialerGUI activity;
	private final String title;
	private final String duration;

	UpdateRateDurationRunnable(final ITelMobileDialerGUI iTelMobileDialerGUI, final String str, final String str2) {
		this.activity = iTelMobileDialerGUI;
		this.title = str;
		this.duration = str2;
	}

	@Override
	public final void run() {
		this.activity.rateText.setText(new StringBuilder(String.valueOf(this.activity.getString(R.string.rate))).append(this.title).toString());
		this.activity.durationText.setText(new StringBuilder(String.valueOf(this.activity.getString(R.string.duration))).append(this.duration).toString());
	}
}
