/*
 * Each key appends its character through setNumber, which broadcasts a lookuprate request on
 * dialerguiintent for any non-empty number. The engine's rateintent answer is checked against the
 * current field before the rate and duration are shown. The call button broadcasts startcall with
 * the number. The receiver lives from onCreate to onDestroy, so answers still arrive while another
 * tab is in front.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/**
 * The dial pad: a number field, the keys, and a call button that hands the number to the engine, which
 * is asked for the rate and the longest call the balance allows as the number changes.
 */
public class ITelMobileDialerGUI extends Activity implements View.OnClickListener {

	/** The registration status text, shown on the dial pad. */
	public static String statusText = "";

	/**
	 * Index i of KEY_IDS pairs with character i of KEYS, so both must keep the same order and
	 * length; key_star at index 10 yields '*'.
	 */
	private static final int[] KEY_IDS = { R.id.key_0, R.id.key_1, R.id.key_2, R.id.key_3, R.id.key_4,
			R.id.key_5, R.id.key_6, R.id.key_7, R.id.key_8, R.id.key_9, R.id.key_star, R.id.key_hash };
	private static final String KEYS = "0123456789*#";

	EditText numberField;
	TextView rateText;
	TextView durationText;
	private TextView statusView;

	/** The engine's answer (rateintent) for the number being dialled. */
	private final BroadcastReceiver rateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Answers for an older number are dropped: typing "12" then "123" sends two lookups,
			// and the reply for "12" no longer matches the field.
			if (intent.getStringExtra("number").equals(getNumber())) {
				runOnUiThread(new UpdateRateDurationRunnable(ITelMobileDialerGUI.this, intent.getStringExtra("rate"),
						intent.getStringExtra("duration")));
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialpad_layout);
		numberField = (EditText) findViewById(R.id.number_field);
		rateText = (TextView) findViewById(R.id.rate_text);
		durationText = (TextView) findViewById(R.id.duration_text);
		statusView = (TextView) findViewById(R.id.status_text);
		for (final int id : KEY_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.key_delete).setOnClickListener(this);
		findViewById(R.id.call_button).setOnClickListener(this);
		LocalBroadcastManager.getInstance(this).registerReceiver(rateReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.rateintent"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(rateReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showStatus();
	}

	/** Shows the current registration status text. */
	public void showStatus() {
		// statusText is static, so other code can change it; it only reaches the screen here, on
		// resume or when showStatus is called.
		statusView.setText(statusText);
	}

	public void setNumber(final String number) {
		numberField.setText(number);
		// Keeps the cursor at the end, so the next key press reads as appending.
		numberField.setSelection(number.length());
		if (number.length() > 0) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("lookuprate", number));
		} else {
			// An empty field gets no lookup; rate and duration are cleared directly, on the
			// calling thread.
			new UpdateRateDurationRunnable(this, "", "").run();
		}
	}

	public String getNumber() {
		return numberField.getText().toString();
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();
		if (id == R.id.key_delete) {
			final String number = getNumber();
			if (number.length() > 0) {
				// "123" becomes "12", which starts a fresh rate lookup; an already empty field is
				// left alone.
				setNumber(number.substring(0, number.length() - 1));
			}
		} else if (id == R.id.call_button) {
			// An empty number sends no startcall.
			if (getNumber().length() > 0) {
				final Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
				intent.putExtra("startcall", getNumber());
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			}
		} else {
			for (int i = 0; i < KEY_IDS.length; i++) {
				if (KEY_IDS[i] == id) {
					setNumber(getNumber() + KEYS.charAt(i));
				}
			}
		}
	}

}
