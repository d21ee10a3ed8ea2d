/*
 * handleScanButton toggles scanning. The first press starts discovery and reports a scan status of
 * true. A found loudspeaker is added to the scanned list under its name. The second press stops
 * discovery.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Test
	public void aScanFindsAnAudioDeviceAndStops() {
		Host.bluetoothOn();
		AppLogicFixture app = new AppLogicFixture();

		app.logic.handleScanButton();
		// The wait covers the logic's flag, the adapter's discovery state and the status event
		// together, because each may be updated at a different time.
		assertTrue(Host.waitFor(() -> app.logic.getScanningState() && Host.adapter().isDiscovering()
				&& app.heard(CtBluetoothAppEvents.UPDATE_BLUETOOTH_SCAN_STATUS, true), 10000));

		Host.found("Sound Blaster Roar", "00:02:3C:44:55:66", Host.CLASS_LOUDSPEAKER);
		assertTrue(Host.waitFor(() -> app.heard(CtBluetoothAppEvents.NEW_DEVICE_FOUND, null), 10000));
		// The new-device event is awaited first, so the scanned list is expected to hold the
		// device by the time the event is seen.
		assertEquals(1, app.logic.getNumScannedDevice());
		assertEquals("Sound Blaster Roar", app.logic.getScannedDeviceFriendlyName(0));

		// The same handler, pressed while scanning, stops the scan.
		app.logic.handleScanButton();
		assertTrue(Host.waitFor(() -> !app.logic.getScanningState() && !Host.adapter().isDiscovering(), 10000));
	}
}
