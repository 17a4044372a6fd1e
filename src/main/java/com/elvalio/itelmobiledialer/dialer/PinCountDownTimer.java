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
			SignupActivity.access$1100(this.pinRunnable.activity);
			SignupActivity.access$500(this.pinRunnable.activity);
			this.pinRunnable.activity.signupSucceeded = false;
		}
	}

	@Override
	public final void onTick(final long millisUntilFinished) {
		SignupActivity.access$200(this.pinRunnable.activity, "requesttype", "pinverification");
	}
}
