/*
 * Forwards each change of the sound check box to CallFrameGUIActivity.setSoundOff with the new
 * checked state; the listener keeps no state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class SoundCheckListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity activity;

	SoundCheckListener(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		this.activity.setSoundOff(isChecked);
	}
}
