/*
 * Shows the about layout and, on each resume, passes AboutStatusRunnable the active or inactive
 * drawable, chosen by SIPProvider.registered.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/** About the app, with the registration status icon. */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is read on every resume, not once in onCreate, so a registration change made
		// while this screen was hidden still shows up.
		runOnUiThread(new AboutStatusRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
	}
}
