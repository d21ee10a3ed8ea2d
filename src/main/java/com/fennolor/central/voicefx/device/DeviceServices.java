/*
 * Wraps one DeviceControl for the app. Device queries and control requests pass straight through,
 * and CrystalVoice and VoiceFXPresetSettings are built over the same control. Device events reach
 * the app's listeners through one Observer, which SharedObserverListeners attaches to the control
 * while any listener is registered. That observer also records a control revoke, which
 * requestControl clears. cleanupListeners detaches all three listener sets.
 */
package com.fennolor.central.voicefx.device;

import com.fennolor.central.voicefx.AppServices;
import com.fennolor.central.voicefx.BluetoothDeviceManager;
import com.fennolor.central.voicefx.SBCentralConfig;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.logic.device.DeviceControl;
import com.fennolor.logic.device.DeviceEvent;
import com.fennolor.logic.device.DeviceEventCallback;
import com.fennolor.ossrv.bluetooth.CtBluetoothDevice;

import java.util.Observable;
import java.util.Observer;

/*
* The app's view of the speaker: its DeviceControl, the CrystalVoice settings over it,
* and the device events passed on to the app's listeners.
*/
public class DeviceServices {
	private static final String TAG = "DeviceServices";

	public interface Listener {
		void eventCallback(DeviceEvent event);
	}

	private final DeviceControl mControl;
	private final CrystalVoice mCrystalVoice;
	private final VoiceFXPresetSettings mVoiceFXPresetSettings;
	/**
	 * The control is the Observable here, so mObserver is attached when the first listener is
	 * added and detached when the last one is removed or on cleanup.
	 */
	private final SharedObserverListeners<Listener> mListeners;

	private boolean mRfcommFailed = false;
	private boolean mRfcommFailFromDeviceMainPage = false;
	private boolean mControlRevoked = false;

	public DeviceServices(DeviceControl control) {
		mControl = control;
		mCrystalVoice = new CrystalVoice(control);
		mVoiceFXPresetSettings = new VoiceFXPresetSettings(control);
		// mObserver is declared further down, but as an instance field initializer it runs before
		// this constructor body, so it is not null here.
		mListeners = new SharedObserverListeners<Listener>(control, mObserver);
	}

	public CrystalVoice crystalVoice() {
		return mCrystalVoice;
	}

	public VoiceFXPresetSettings voiceFXPresetSettings() {
		return mVoiceFXPresetSettings;
	}

	public BluetoothDeviceManager.Device getActiveDevice() {
		CtBluetoothDevice device = mControl.getBluetoothDevice();
		return device != null ? new BluetoothDeviceManager.Device(device) : null;
	}

	/* Whether the active device is one that this app supports. */
	public static boolean isCurrentDeviceSupported() {
		// Reaches the singleton's services, so AppServices.init must have run. A null active
		// device counts as unsupported, and the check uses the platform name, not the friendly
		// alias.
		BluetoothDeviceManager.Device device = AppServices.instance().deviceServices().getActiveDevice();
		return device != null && SBCentralConfig.instance().isDeviceSupported(device.getCtBluetoothDevice().getName());
	}

	public boolean isActiveDeviceMediaDevice() {
		CtBluetoothDevice device = mControl.getBluetoothDevice();
		return device != null && device.isConnectedMedia();
	}

	public boolean isDeviceReady() {
		return mControl.isDeviceReady();
	}

	public void registerClientForDeviceCallback(Object client) {
		mControl.registerClientForDeviceCallback(client);
	}

	public void unRegisterClientForDeviceCallback(Object client) {
		mControl.unRegisterClientForDeviceCallback(client);
	}

	public boolean connectRFComm() {
		return mControl.connectRFComm();
	}

	public void retryInitCurrentDevice() {
		mControl.retryQueryDeviceFeatures();
	}

	public void requestControl() {
		// The flag is cleared before asking for control, so a revoke that arrives after this
		// request sets it again.
		mControlRevoked = false;
		mControl.requestControl();
	}

	public void releaseControl() {
		mControl.releaseControl();
	}

	public boolean isInControl() {
		return mControl.isInControl();
	}

	public boolean isControlRevoked() {
		return mControlRevoked;
	}

	public void setRfcommFailed(boolean failed) {
		mRfcommFailed = failed;
	}

	public boolean hasRfcommFailed() {
		return mRfcommFailed;
	}

	public void setRFcommFailFromDeviceMainPage(boolean failed) {
		mRfcommFailFromDeviceMainPage = failed;
	}

	public void addListener(Listener listener) {
		mListeners.addListener(listener);
	}

	public void removeListener(Listener listener) {
		mListeners.removeListener(listener);
	}

	public void cleanupListeners() {
		CtUtilityLogger.v(TAG, "cleanupListeners()");
		mListeners.cleanupListeners();
		mCrystalVoice.cleanupListeners();
		mVoiceFXPresetSettings.cleanupListeners();
	}

	private Observer mObserver = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			// Notifications from the control that are not DeviceEventCallback are ignored.
			if (data instanceof DeviceEventCallback) {
				DeviceEvent event = ((DeviceEventCallback) data).event();
				// The flag is set before any listener runs, so a listener that calls
				// isControlRevoked for this event already sees true.
				if (event == DeviceEvent.eDeviceEvent_ControlRevoke) {
					mControlRevoked = true;
				}
				// Iterating a copy lets a listener add or remove listeners during its callback
				// without disturbing this loop.
				for (Listener listener : mListeners.getCopy()) {
					listener.eventCallback(event);
				}
			}
		}
	};
}
