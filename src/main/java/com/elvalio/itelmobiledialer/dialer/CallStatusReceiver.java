/*
 * Applies call-progress broadcasts to the call screen. Each intent is checked first for a
 * duration, then for a status text, then for finish or stop flags, and only the first kind present
 * is handled. Changes to the duration also drive a periodic link-quality refresh through the
 * activity's selectedControl counter.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.elvalio.itelmobiledialer.media.CallQuality;
import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

final class CallStatusReceiver extends BroadcastReceiver {
	final CallFrameGUIActivity activity;

	CallStatusReceiver(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String durationString = intent.getStringExtra("display_duration");
		if (durationString != null) {
			// Only a changed timer text advances the counter. Starting from 0, the sixth change
			// sees 5, refreshes, resets to 0 and increments to 1, so after that a refresh happens
			// on every fifth change.
			if (!durationString.equals(this.activity.timerView.getText().toString())) {
				this.activity.timerView.setText(durationString);
				if (this.activity.selectedControl == 5) {
					this.activity.updateLinkQuality();
					this.activity.selectedControl = 0;
				}
				this.activity.selectedControl++;
			}
		} else {
			final String statusString = intent.getStringExtra("display_status");
			if (statusString != null) {
				this.activity.statusView.setText(statusString);
				// The status is compared with localized strings: connected ignores case, call_end
				// must match exactly.
				if (statusString.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
					this.activity.onCallConnected();
				} else if (statusString.equals(this.activity.getString(R.string.call_end))) {
					this.activity.resetQualityBar();
				}
				if (statusString.equalsIgnoreCase(this.activity.getString(R.string.connected))) {
					CallQuality.onConnected();
					this.activity.qualityBar.setVisibility(View.VISIBLE);
				}
			} else {
				// These two flags are checked independently. Both reset the quality bar, but only
				// call_finish closes the screen.
				if (intent.getStringExtra("call_finish") != null) {
					this.activity.resetQualityBar();
					this.activity.finish();
				}
				if (intent.getStringExtra("stop_dialogue") != null) {
					this.activity.resetQualityBar();
				}
			}
		}
	}
}
