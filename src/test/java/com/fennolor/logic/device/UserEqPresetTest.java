/*
 * Keeps user EQ presets under the connected speaker's address. It adds two presets, finds one by
 * its exact band values, renames the other by updating it through its id, and removes one.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;
import com.fennolor.lib.usereqpresetsMgr.CtUserEqPresetItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserEqPresetTest {

	@Test
	public void userEqPresetsAreKeptForTheConnectedSpeaker() {
		DeviceFixture device = new DeviceFixture();
		String speaker = device.control.getBluetoothDevice().getAddress();
		assertEquals(Host.SPEAKER_ADDRESS, speaker);

		// The id returned by addUserEqPreset is the handle later passed to update, get and remove.
		int party = device.control.addUserEqPreset(new CtUserEqPresetItem(speaker, "Party", 0, 6, 6, 3, 0, 0, 0, 0, 3, 6, 6));
		int talk = device.control.addUserEqPreset(new CtUserEqPresetItem(speaker, "Talk", -2, -6, -3, 0, 3, 6, 6, 3, 0, -3, -6));
		assertEquals(2, device.control.getDeviceUserEqPresets(speaker).size());
		// Only Talk has these exact eleven band values, so it is the first match.
		assertEquals("Talk", device.control.getDeviceUserEqPresetsByEqBands(speaker, -2, -6, -3, 0, 3, 6, 6, 3, 0, -3, -6).get(0).getPresetName());

		assertTrue(device.control.updateUserEqPreset(party, new CtUserEqPresetItem(speaker, "Loud", 0, 9, 9, 3, 0, 0, 0, 0, 3, 9, 9)));
		assertEquals("Loud", device.control.getUserEqPreset(party).getPresetName());
		assertTrue(device.control.removeUserEqPreset(talk));
		assertEquals(1, device.control.getDeviceUserEqPresets(speaker).size());
		// After the removal, one preset remains for this speaker and one in total.
		assertEquals(1, device.control.getAllUserEqPresets().size());
	}
}
