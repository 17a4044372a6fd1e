/*
 * Receives the headset profile proxy from the Bluetooth adapter and uses the number of connected
 * headsets to choose one of two paths. With exactly one headset, Bluetooth audio starts for the
 * call. Otherwise the user is sent to the system Bluetooth settings. On connect, the proxy is
 * stored on the call activity, its device list is read, and the proxy is closed again. Disconnect
 * clears the stored field.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.speed_call.gsb_call_68260_new.R;

import java.util.List;

final class BluetoothServiceListener implements android.bluetooth.BluetoothProfile.ServiceListener {

	final CallFrameGUIActivity activity;

	BluetoothServiceListener(final CallFrameGUIActivity callFrameGUIActivity) {
		this.activity = callFrameGUIActivity;
	}

	@Override
	public final void onServiceDisconnected(final int profile) {
		// Only headset profile events are handled; other profiles leave the activity untouched.
		if (profile == BluetoothProfile.HEADSET) {
			this.activity.bluetoothHeadset = null;
		}
	}

	@Override
	public final void onServiceConnected(final int profile, final BluetoothProfile proxy) {

		if (profile == BluetoothProfile.HEADSET) {
			this.activity.bluetoothHeadset = (BluetoothHeadset) proxy;
			Log.d("Mkhan", "Enters in is checked");
			final List<BluetoothDevice> devices = this.activity.bluetoothHeadset.getConnectedDevices();
			// The device list is read before the proxy is closed, since only its size is kept
			// afterwards.
			this.activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, this.activity.bluetoothHeadset);
			Log.d("Mkhan", "Connected headset count : " + devices.size());
			this.activity.bluetoothState = devices.size();
			Log.d("Mkhan", "Connected headset count var: " + this.activity.bluetoothState);
			// Exactly one headset starts Bluetooth via a GUI broadcast. Zero, two or more headsets
			// all take the else path, which flags the activity to check again on resume and opens
			// the settings screen.
			if (this.activity.bluetoothState == 1) {
				Toast.makeText(this.activity, this.activity.getString(R.string.bluetooth_on), Toast.LENGTH_SHORT).show();
				this.activity.sendGuiBroadcast("from_call", "start_bluetooth");
			} else {
				this.activity.markBluetoothPendingResume();
				final Intent gotToSettings = new Intent();
				gotToSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
				this.activity.startActivity(gotToSettings);
			}
		}
	}
}
