/*
 * Renames the first bonded device. The new name is expected at once and a name-changed event
 * later. Resetting by address then brings back the speaker's own name.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {

	@Test
	public void aDeviceIsRenamedAndItsNameCleared() {
		Host.bluetoothOn();
		Host.pair(Host.SPEAKER_NAME, Host.SPEAKER_ADDRESS, Host.CLASS_LOUDSPEAKER, Host.UUID_AUDIO_SINK);
		AppLogicFixture app = new AppLogicFixture();
		assertTrue(Host.waitFor(() -> app.logic.getNumBondedDevice() == 1, 10000));

		app.logic.setBondedDeviceFriendlyName(0, "Living Room");
		// The name is read right after the set, with no wait, so the new name must be available
		// synchronously even though the event is awaited separately.
		assertEquals("Living Room", app.logic.getBondedDeviceFriendlyName(0));
		assertTrue(Host.waitFor(() -> app.heard(CtBluetoothAppEvents.DEVICE_BROADCAST_NAME_CHANGED, null), 10000));

		app.logic.handleDeviceResetNameMenuItem(Host.SPEAKER_ADDRESS);
		// The reset is addressed by device address while the read uses bonded index 0; both refer
		// to the single bonded speaker.
		assertEquals(Host.SPEAKER_NAME, app.logic.getBondedDeviceFriendlyName(0));
	}
}
