package com.elvalio.itelmobiledialer.signalling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The engine's side of sign-up: takes SignupActivity's requests (dialerguiintent, extra requesttype
 * signup / pinverification; the number in preference signup_number, the PIN in TEMP_PIN), asks the
 * sign-up service (HTTP to R.string.signup_service_host and preference signup_port, default
 * R.integer.signup_service_port) off the main thread and answers with signupintent: sms_ack when the
 * PIN went out by SMS, pin_received when it came in the answer (stored as TEMP_PIN), success when the
 * PIN was right (the account, username and password, stored first and then handed to the account
 * hook, once per new account); failure when the sign-up request got no answer or an error; nothing on
 * a wrong PIN or an unanswered verification (the PIN timer ends those).
 */
public final class SignupClient extends BroadcastReceiver {

	private static final String PREFS = "MobileDialer";
	private static SignupClient instance;

	private final Context context;
	private final Runnable onAccountStored;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private SignupClient(final Context context, final Runnable onAccountStored) {
		this.context = context;
		this.onAccountStored = onAccountStored;
	}

	/**
	 * Starts taking sign-up requests (again). onAccountStored runs on the main thread once a new account
	 * is in the preferences: the engine registers with it there.
	 */
	public static synchronized void start(final Context ctx, final Runnable onAccountStored) {
		stop();
		instance = new SignupClient(ctx.getApplicationContext(), onAccountStored);
		LocalBroadcastManager.getInstance(instance.context).registerReceiver(instance,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
	}

	public static synchronized void stop() {
		if (instance != null) {
			LocalBroadcastManager.getInstance(instance.context).unregisterReceiver(instance);
			instance = null;
		}
	}

	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		final String request = intent.getStringExtra("requesttype");
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		final String number = prefs.getString("signup_number", "");
		if ("signup".equals(request)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String[] answer = ask("/signup?number=" + encode(number));
					if (answer != null && answer[0].equals("sms")) {
						answer("sms_ack");
					} else if (answer != null && answer[0].equals("pin") && answer.length > 1) {
						prefs.edit().putString("TEMP_PIN", answer[1]).commit();
						answer("pin_received");
					} else {
						answer("failure");
					}
				}
			}, "signup").start();
		} else if ("pinverification".equals(request)) {
			final String pin = prefs.getString("TEMP_PIN", "");
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String[] account = ask("/verify?number=" + encode(number) + "&pin=" + encode(pin));
					if (account != null && account.length > 1) {
						// The PIN timer asks again until it ends: the same account is registered once.
						final boolean stored = account[0].equals(prefs.getString("username", null))
								&& account[1].equals(prefs.getString("password", null));
						prefs.edit().putString("username", account[0]).putString("password", account[1]).commit();
						answer("success");
						if (!stored) {
							handler.post(onAccountStored);
						}
					}
				}
			}, "signup").start();
		}
	}

	private void answer(final String requestType) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.signupintent").putExtra("requesttype", requestType));
	}

	/** The service's answer split by tabs, or null when it refused or could not be reached. */
	private String[] ask(final String request) {
		HttpURLConnection connection = null;
		try {
			final int port = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt("signup_port",
					context.getResources().getInteger(R.integer.signup_service_port));
			connection = (HttpURLConnection) new URL("http", context.getString(R.string.signup_service_host), port, request)
					.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			final BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			return String.valueOf(in.readLine()).split("\t");
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(final String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
