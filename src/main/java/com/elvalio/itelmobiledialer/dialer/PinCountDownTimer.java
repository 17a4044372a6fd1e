/*
 * Polls the server for PIN verification while signup waits. It runs for 8000 ms with a 2000 ms
 * interval, and each tick sends a pinverification request. If signup has not succeeded by
 * onFinish, it shows an invalid password message, brings back the form and dismisses the progress
 * indicator.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.CountDownTimer;
import android.widget.Toast;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class PinCountDownTimer extends CountDownTimer {
	final SignupPinRunnable pinRunnable;

	PinCountDownTimer(final SignupPinRunnable signupPinRunnable) {
		super(8000L, 2000L);
		this.pinRunnable = signupPinRunnable;
	}

	@Override
	public final void onFinish() {
		if (!this.pinRunnable.activity.signupSucceeded) {
			Toast.makeText(this.pinRunnable.activity, R.string.invalid_password, Toast.LENGTH_LONG).show();
			this.pinRunnable.activity.showForm();
			this.pinRunnable.activity.dismissProgress();
			this.pinRunnable.activity.signupSucceeded = false;
		}
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
		this.pinRunnable.activity.sendRequest("requesttype", "pinverification");
	}
}
