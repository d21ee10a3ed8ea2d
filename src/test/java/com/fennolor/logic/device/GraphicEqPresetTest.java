/*
 * Selecting graphic EQ preset 5, named Jazz, writes its 11 resource values to parameter block 150,
 * ids 10 to 20. Factory-preset lookups outside the table return null. Rock values written on the
 * speaker are recognised as preset 8, and selecting index 10 leaves band 11 unchanged.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.lib.soundcoreMgr.stParamEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GraphicEqPresetTest {

	/**
	 * Band i is written to parameter id EQ_IDS[i]; for example, jazz[3] is expected at id 13.
	 */
	private static final int[] EQ_IDS = { 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

	@Test
	public void graphicEqPresetsReachTheSpeakerAndFollowIt() {
		DeviceFixture device = new DeviceFixture();
		assertEquals("Jazz", device.control.eqNames()[5]);

		device.control.setEqPreset(5);
		float[] jazz = DeviceFixture.preset(R.array.jazz, 11);
		for (int i = 0; i < 11; i++) {
			// Copying the id and value into locals lets the wait lambda capture them for each
			// band.
			int id = EQ_IDS[i];
			float value = jazz[i];
			assertTrue(Host.waitFor(() -> device.speaker.getParam(150, id) == value, 10000));
		}
		assertEquals(jazz[3], device.control.getFactoryEqPreset(5).value[3], 0f);
		// Index 10 returns null, so the factory table has no entry at that index.
		assertNull(device.control.getFactoryEqPreset(10));
		// the custom index (-1) that the app reports back is refused, not looked up
		assertNull(device.control.getFactoryEqPreset(-1));
		device.control.setEqPreset(-1);

		device.next(GetParamCallback.class, device.control::getEqBands);
		EQPresetCallback active = device.next(EQPresetCallback.class,
				() -> device.speaker.changeParams(150, EQ_IDS, DeviceFixture.preset(R.array.rock, 11)));
		// The speaker now holds exactly the Rock values, and the control reports the preset that
		// matches them, index 8.
		assertEquals(8, active.preset());
		assertEquals(8, device.control.getEqPreset());

		device.control.setEqPreset(10);
		stParamEx rock = device.control.getFactoryEqPreset(8);
		// The condition never holds, so this only lets 200 ms pass for any write from selecting
		// index 10 before band 11 is compared.
		Host.waitFor(() -> false, 200);
		assertEquals(rock.value[1], device.speaker.getParam(150, 11), 0f);
	}
}
