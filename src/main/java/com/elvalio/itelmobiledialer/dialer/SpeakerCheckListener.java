/*
 * Passes each change of the speaker switch's checked state straight to the call screen's
 * setSpeaker.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SpeakerCheckListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity activity;

	SpeakerCheckListener(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		this.activity.setSpeaker(isChecked);
	}
}
