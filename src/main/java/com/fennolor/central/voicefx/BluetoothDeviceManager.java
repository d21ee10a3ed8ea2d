/*
 * Wraps Bluetooth devices for the app's screens. getConnectedMediaDevice asks the Bluetooth
 * control logic's singleton for the connected media device and builds a new wrapper on each call.
 */
package com.fennolor.central.voicefx;

import com.fennolor.logic.bluetoothcontrol.CtBluetoothControlAppLogic;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;

/*
* The Bluetooth devices as the app shows them.
*/
public class BluetoothDeviceManager {

	public static class Device {
		private final CtBluetoothDevice mDevice;

		public Device(CtBluetoothDevice device) {
			mDevice = device;
		}

		public CtBluetoothDevice getCtBluetoothDevice() {
			return mDevice;
		}

		public String displayName() {
			return mDevice.getFriendlyName();
		}
	}

	public Device getConnectedMediaDevice() {
		CtBluetoothDevice device = CtBluetoothControlAppLogic.instance().getConnectedMediaDevice();
		// Null when no media device is connected, so callers must check it.
		return device != null ? new Device(device) : null;
	}
}
