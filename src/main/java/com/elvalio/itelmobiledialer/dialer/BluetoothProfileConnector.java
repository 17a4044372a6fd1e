/*
 * Receives the headset profile proxy and stores the number of connected headset devices in the
 * activity's bluetoothState. It then closes the proxy at once. Exactly one device brings a toast
 * and a start_bluetooth GUI broadcast; any other count unchecks the Bluetooth button.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

/** Asks the headset profile again once the user is back from the Bluetooth settings. */
final class BluetoothProfileConnector implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity activity;

	BluetoothProfileConnector(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onServiceDisconnected(final int profile) {
		if (profile == BluetoothProfile.HEADSET) {
			this.activity.bluetoothHeadset = null;
		}
	}

	@Override
	public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {
		if (profile == BluetoothProfile.HEADSET) {
			this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
			// The count is taken before the proxy is closed on the next line.
			this.activity.bluetoothState = this.activity.bluetoothHeadset.getConnectedDevices().size();
			this.activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
			// Only a count of exactly one goes on; zero, or two or more devices, fall through to
			// unchecking the button.
			if (this.activity.bluetoothState == 1) {
				Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
				this.activity.sendGuiBroadcast("from_call", "start_bluetooth");
			} else {
				this.activity.bluetoothButton.setChecked(false);
			}
		}
	}
}
