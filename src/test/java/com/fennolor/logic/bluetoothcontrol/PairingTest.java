/*
 * A discovered loudspeaker appears in the scanned list and is paired. It then moves to the bonded
 * list with a state-change event, gets connected, and is later unpaired, which empties the bonded
 * list.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {

	private static final String ROAR = "00:02:3C:44:55:66";

	@Test
	public void aFoundSpeakerIsPairedConnectedAndUnpaired() {
		Host.bluetoothOn();
		AppLogicFixture app = new AppLogicFixture();
		BluetoothDevice roar = Host.found("Sound Blaster Roar", ROAR, Host.CLASS_LOUDSPEAKER);
		// Discovery results are added asynchronously, so the test waits for the scanned entry
		// before it pairs by address.
		assertTrue(Host.waitFor(() -> app.logic.getNumScannedDevice() == 1, 10000));

		app.logic.handlePairMenuItem(ROAR);
		assertTrue(Host.waitFor(() -> roar.getBondState() == BluetoothDevice.BOND_BONDED, 10000));
		// The bond-state broadcast is sent explicitly after the bond completes, and the list
		// update waited for next depends on it.
		Host.reportBondState(roar, BluetoothDevice.BOND_BONDED);
		// Checking both counts together shows that the device moved: one bonded entry and no
		// scanned entry.
		assertTrue(Host.waitFor(() -> app.logic.getNumBondedDevice() == 1 && app.logic.getNumScannedDevice() == 0
				&& app.heard(CtBluetoothAppEvents.DEVICE_STATE_CHANGED, null), 10000));

		// a newly paired device is connected
		assertTrue(Host.waitFor(() -> app.logic.getConnectedMediaDevice() != null, 20000));

		app.logic.handleUnpairMenuItem(ROAR);
		assertTrue(Host.waitFor(() -> roar.getBondState() == BluetoothDevice.BOND_NONE, 10000));
		// Unpairing also needs its bond-state broadcast before the bonded count drops to zero.
		Host.reportBondState(roar, BluetoothDevice.BOND_NONE);
		assertTrue(Host.waitFor(() -> app.logic.getNumBondedDevice() == 0, 10000));
	}
}
