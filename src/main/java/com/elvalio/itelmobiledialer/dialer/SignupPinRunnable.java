package com.elvalio.itelmobiledialer.dialer;

/** The PIN is here: shows the progress and verifies the PIN with the engine until the timer ends. */
final class SignupPinRunnable implements Runnable {
	final SignupActivity activity;

	SignupPinRunnable(final SignupActivity signupActivity) {
		this.activity = signupActivity;
	}

	@Override
	public final void run() {
		this.activity.showProgress();
		new PinCountDownTimer(this).start();
	}
}
