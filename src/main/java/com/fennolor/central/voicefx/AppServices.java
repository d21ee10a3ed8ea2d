/*
 * Holds the app-wide services in one eagerly built singleton. init creates the DeviceServices and
 * BluetoothDeviceManager on its first call only. Before init, both getters return null.
 */
package com.fennolor.central.voicefx;

import android.content.Context;

import com.fennolor.central.voicefx.device.DeviceServices;
import com.fennolor.logic.device.DeviceControl;

/*
* The app's services, made once for the application.
*/
public class AppServices {
	private static final AppServices theInstance = new AppServices();

	private DeviceServices mDeviceServices = null;
	private BluetoothDeviceManager mDeviceManager = null;

	public static AppServices instance() {
		return theInstance;
	}

	private AppServices() {
	}

	/**
	 * Synchronized and guarded by the null check, so later calls ignore their context and keep the
	 * first objects.
	 */
	public synchronized void init(Context context) {
		if (mDeviceServices == null) {
			mDeviceServices = new DeviceServices(new DeviceControl(context, SBCentralConfig.instance()));
			mDeviceManager = new BluetoothDeviceManager();
		}
	}

	public DeviceServices deviceServices() {
		return mDeviceServices;
	}

	public BluetoothDeviceManager deviceManager() {
		return mDeviceManager;
	}

	/* Detaches every listener of the app from the device. */
	public void cleanupListeners() {
		// Needs init to have run first, since mDeviceServices is null until then.
		mDeviceServices.cleanupListeners();
	}
}
