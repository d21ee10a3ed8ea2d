/*
 * Turns Bluetooth off and then on through the app logic. Each time it checks the adapter, the
 * update event carrying the adapter state, and the logic's enabled flag.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothStateTest {

	@Test
	public void bluetoothTurnsOffAndOnAndObserversHearIt() {
		Host.bluetoothOn();
		AppLogicFixture app = new AppLogicFixture();
		assertTrue(app.logic.isEnabledState());

		app.logic.setBluetoothState(false);
		assertFalse(Host.adapter().isEnabled());
		// The state-change broadcast is sent explicitly here, and the event and enabled-flag
		// checks that follow wait on it.
		Host.reportAdapterState(BluetoothAdapter.STATE_OFF);
		assertTrue(Host.waitFor(() -> app.heard(CtBluetoothAppEvents.UPDATE_BLUETOOTH_ENABLE_STATUS, BluetoothAdapter.STATE_OFF), 10000));
		assertFalse(app.logic.isEnabledState());

		app.logic.setBluetoothState(true);
		assertTrue(Host.adapter().isEnabled());
		Host.reportAdapterState(BluetoothAdapter.STATE_ON);
		assertTrue(Host.waitFor(() -> app.heard(CtBluetoothAppEvents.UPDATE_BLUETOOTH_ENABLE_STATUS, BluetoothAdapter.STATE_ON), 10000));
		assertTrue(app.logic.isEnabledState());
	}
}
