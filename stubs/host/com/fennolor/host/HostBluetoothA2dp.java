/*
 * HOST STAND-IN for Android's Bluetooth stack connecting and disconnecting a device's A2DP
 * profile, which Robolectric's shadow of BluetoothA2dp leaves out (robolectric.properties names it).
 */
package com.fennolor.host;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothA2dp;

@Implements(BluetoothA2dp.class)
public class HostBluetoothA2dp extends ShadowBluetoothA2dp {
	/** Devices that are out of reach: connecting them fails. */
	public static final Set<String> s_outOfReach = new HashSet<String>();

	@Implementation
	protected boolean connect(BluetoothDevice device) {
		if (s_outOfReach.contains(device.getAddress()))
			return false;
		addDevice(device, BluetoothProfile.STATE_CONNECTED);
		return true;
	}

	@Implementation
	protected boolean disconnect(BluetoothDevice device) {
		removeDevice(device);
		return true;
	}
}
