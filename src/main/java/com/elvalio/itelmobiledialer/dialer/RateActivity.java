package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/** The call rates: the info text shows the rate once the engine has looked it up. */
public class RateActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rate_layout);
		runOnUiThread(new SetInfoTextRunnable(this, getString(R.string.getting_data)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		runOnUiThread(new SetStatusBackgroundRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
	}
}
