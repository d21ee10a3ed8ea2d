/*
 * Pairs a loudspeaker that offers an audio sink and a second device with a different class and no
 * service. Only the loudspeaker is expected in the bonded list, under its own name.
 */
package com.fennolor.logic.bluetoothcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

	@Test
	public void bondedAudioDevicesAreListedAndOthersAreNot() {
		Host.bluetoothOn();
		Host.pair(Host.SPEAKER_NAME, Host.SPEAKER_ADDRESS, Host.CLASS_LOUDSPEAKER, Host.UUID_AUDIO_SINK);
		Host.pair("My Phone", "11:22:33:44:55:66", 0x5A020C);
		AppLogicFixture app = new AppLogicFixture();

		assertTrue(Host.waitFor(() -> app.logic.getNumBondedDevice() > 0, 10000));
		// After the count first becomes nonzero, 200 ms more pass, so a late second entry would
		// show up before the count is asserted to be exactly one.
		Host.waitFor(() -> false, 200);
		assertEquals(1, app.logic.getNumBondedDevice());
		assertEquals(Host.SPEAKER_NAME, app.logic.getBondedDeviceFriendlyName(0));
	}
}
