/*
 * Selecting mic EQ preset 3 writes its 8 resource values to parameter block 149, ids 20 to 27.
 * Index 11 writes nothing. Gain values written on the speaker that match preset 7 are reported as
 * that preset.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MicEqPresetTest {

	private static final int[] GAIN_IDS = { 20, 21, 22, 23, 24, 25, 26, 27 };

	@Test
	public void micEqPresetsReachTheSpeakerAndFollowIt() {
		DeviceFixture device = new DeviceFixture();
		String[] names = device.control.miceqNames();
		// Eleven names means valid indices run from 0 to 10.
		assertEquals(11, names.length);

		device.control.setMicEQPreset(3);
		float[] preset3 = DeviceFixture.preset(R.array.miceq_preset_03, 8);
		for (int i = 0; i < 8; i++) {
			int id = GAIN_IDS[i];
			float value = preset3[i];
			assertTrue(Host.waitFor(() -> device.speaker.getParam(149, id) == value, 10000));
		}

		// Index 11 is one past the last of the 11 names, and the check below expects no write from
		// it.
		device.control.setMicEQPreset(11);
		Host.waitFor(() -> false, 200);
		// Gain id 20 still holds preset 3's first value after the 200 ms wait.
		assertEquals(preset3[0], device.speaker.getParam(149, 20), 0f);

		device.next(GetParamCallback.class, device.control::getMicEQSettings);
		MicEQPresetCallback active = device.next(MicEQPresetCallback.class,
				() -> device.speaker.changeParams(149, GAIN_IDS, DeviceFixture.preset(R.array.miceq_preset_07, 8)));
		assertEquals(7, active.preset());
	}
}
