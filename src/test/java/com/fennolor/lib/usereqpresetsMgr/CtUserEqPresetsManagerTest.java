/*
 * Checks that presets are stored per device address. The same name and bands under two addresses
 * count as two presets, and listing by address returns only that device's. A band lookup returns
 * the presets of that device whose eleven values equal the query.
 */
package com.fennolor.lib.usereqpresetsMgr;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtUserEqPresetsManagerTest {

	@Test
	public void presetsAreKeptPerDeviceAndFoundByTheirBands() {
		CtUserEqPresetsManager manager = new CtUserEqPresetsManager(RuntimeEnvironment.getApplication());
		manager.addPreset(new CtUserEqPresetItem("AA:BB", "Bass", 0, 6, 5, 4, 0, 0, 0, 0, 0, 0, 0));
		manager.addPreset(new CtUserEqPresetItem("AA:BB", "Treble", -2, 0, 0, 0, 0, 0, 0, 0, 4, 5, 6));
		manager.addPreset(new CtUserEqPresetItem("CC:DD", "Bass", 0, 6, 5, 4, 0, 0, 0, 0, 0, 0, 0));

		ArrayList<CtUserEqPresetItem> mine = manager.getDevicePresets("AA:BB");
		assertEquals(2, mine.size());
		// The query equals Treble's values exactly while Bass differs, so only Treble comes back.
		ArrayList<CtUserEqPresetItem> found = manager.getDevicePresetsByEqBands("AA:BB", -2, 0, 0, 0, 0, 0, 0, 0, 4, 5, 6);
		assertEquals(1, found.size());
		assertEquals("Treble", found.get(0).getPresetName());
		// The total counts every device: 2 + 1.
		assertEquals(3, manager.getNumPresets());
	}
}
