package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * Sign-up: the phone number goes to the engine (requesttype signup, the number in the preferences as
 * signup_number); the PIN comes back by SMS (kept as TEMP_PIN) and is verified; on success the
 * account (username, password) is stored in the MobileDialer preferences.
 */
public class SignupActivity extends Activity implements View.OnClickListener {
	SharedPreferences preferences;
	boolean signupSucceeded = false;
	private final SignupReceiver receiver = new SignupReceiver(this);
	private ProgressDialog progress;
	private View form;
	private View smsWait;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup_layout);
		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		form = findViewById(R.id.signup_form);
		smsWait = findViewById(R.id.sms_wait);
		findViewById(R.id.signup_button).setOnClickListener(this);
		registerReceiver(receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		dismissProgress();
		super.onDestroy();
	}

	@Override
	public void onClick(final View view) {
		final String number = ((EditText) findViewById(R.id.phone_number)).getText().toString().trim();
		if (number.length() > 0) {
			preferences.edit().putString("signup_number", number).commit();
			showProgress();
			sendRequest("requesttype", "signup");
		}
	}

	final void sendRequest(final String key, final String value) {
		final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	final void showProgress() {
		dismissProgress();
		progress = ProgressDialog.show(this, null, getString(R.string.please_wait));
	}

	final void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/** The engine has had the SMS with the PIN sent: the form gives way to waiting for it. */
	final void showSmsAcknowledged() {
		dismissProgress();
		form.setVisibility(View.GONE);
		smsWait.setVisibility(View.VISIBLE);
	}

	final void stopWaiting() {
		smsWait.setVisibility(View.GONE);
	}

	final void showForm() {
		smsWait.setVisibility(View.GONE);
		form.setVisibility(View.VISIBLE);
	}

	final void onSignupSuccess() {
		preferences.edit().putString("username", preferences.getString("signup_number", null))
				.putString("password", preferences.getString("TEMP_PIN", null)).commit();
	}
}
