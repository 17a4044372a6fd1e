/*
 * Drives the signup screen from two kinds of broadcast: incoming SMS and the app's own
 * signupintent action. If an SMS comes from the sender named by the signup token resource, its
 * body is saved as TEMP_PIN and a SignupPinRunnable is posted. Status broadcasts carry a
 * requesttype extra. success completes signup and closes the screen, sms_ack and pin_received
 * advance the flow, and failure returns to the form.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class SignupReceiver extends BroadcastReceiver {
	final SignupActivity activity;

	SignupReceiver(final SignupActivity signupActivity) {
		this.activity = signupActivity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {

		if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
			final Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// pdus is raw data of sms
				final Object[] pdus = (Object[]) bundle.get("pdus");
				// Only the first PDU is decoded, so a message split into several parts yields just
				// the text of its first part.
				final SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[0]);
				final String msgbody = message.getMessageBody();
				final String msgsender = message.getOriginatingAddress();
				// The sender is compared with a string resource, ignoring case; messages from any
				// other sender are ignored.
				if (msgsender.equalsIgnoreCase(this.activity.getString(R.string.signup_sms_token))) {
					Toast.makeText(this.activity, msgsender + ":" + msgbody, 2000).show();
					// commit writes synchronously, so TEMP_PIN is stored before the posted
					// SignupPinRunnable can run.
					this.activity.preferences.edit().putString("TEMP_PIN", msgbody).commit();
					// The runnable is posted rather than run inline, so it executes on this
					// thread's looper after onReceive returns.
					new Handler().post(new SignupPinRunnable(this.activity));
					this.activity.stopWaiting();
				}
			}
		} else if (intent.getAction().equals("com.elvalio.itelmobiledialer.signupintent")) {
			final Bundle extras = intent.getExtras();
			if (extras != null) {
				final String requestType = extras.getString("requesttype");
				// requesttype values other than the four handled here are ignored.
				if (requestType.equalsIgnoreCase("success")) {
					this.activity.stopWaiting();
					this.activity.dismissProgress();
					Toast.makeText(this.activity, R.string.signup_success, Toast.LENGTH_LONG).show();
					// Setting this flag is what keeps PinCountDownTimer.onFinish from showing the
					// invalid password message.
					this.activity.signupSucceeded = true;
					this.activity.onSignupSuccess();
					this.activity.finish();
				} else if (requestType.equalsIgnoreCase("sms_ack")) {
					this.activity.showSmsAcknowledged();
				} else if (requestType.equalsIgnoreCase("pin_received")) {
					new Handler().post(new SignupPinRunnable(this.activity));
					this.activity.stopWaiting();
				} else if (requestType.equalsIgnoreCase("failure")) {
					this.activity.dismissProgress();
					this.activity.showForm();
					Toast.makeText(this.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
