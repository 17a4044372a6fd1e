/*
 * Forwards each change of the Bluetooth check box to CallFrameGUIActivity.setBluetoothEnabled with
 * the new checked state; the listener keeps no state of its own.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity activity;

	BluetoothCheckListener(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
		this.activity.setBluetoothEnabled(isChecked);
	}
}
