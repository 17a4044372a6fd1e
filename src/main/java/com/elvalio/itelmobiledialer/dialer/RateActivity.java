/*
 * When the lookup button is tapped, sends a lookuprate request for the typed number on
 * dialerguiintent. The engine's rateintent answer reaches the info text only while its number
 * still matches the field. The receiver is registered in onCreate and removed in onDestroy. Each
 * resume sets the status background from SIPProvider.registered.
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

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/** The call rates: the info text shows the rate once the engine has looked it up. */
public class RateActivity extends Activity {

	private EditText numberField;

	/** The engine's answer (rateintent) for the number in the field. */
	private final BroadcastReceiver rateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String number = intent.getStringExtra("number");
			final String rate = intent.getStringExtra("rate");
			// A reply for a number that has since been edited is ignored, so a stale rate never
			// labels the new number.
			if (number.equals(numberField.getText().toString())) {
				// An empty rate shows the no-rate message for that number instead of a blank.
				runOnUiThread(new SetInfoTextRunnable(RateActivity.this, rate.length() > 0
						? getString(R.string.rate_info, number, rate) : getString(R.string.rate_none, number)));
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_layout);
		// Called on the UI thread, so it runs at once; the waiting text stays until a matching
		// answer replaces it.
		runOnUiThread(new SetInfoTextRunnable(this, getString(R.string.getting_data)));
		numberField = (EditText) findViewById(R.id.rate_number);
		findViewById(R.id.rate_lookup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final String number = numberField.getText().toString();
				// An empty field sends nothing.
				if (number.length() > 0) {
					LocalBroadcastManager.getInstance(RateActivity.this).sendBroadcast(
							new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("lookuprate", number));
				}
			}
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(rateReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.rateintent"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		runOnUiThread(new SetStatusBackgroundRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(rateReceiver);
		super.onDestroy();
	}
}
