/*
 * For each of the two audio controls the speaker reports, sets the level to 25 and turns mute on.
 * It then reads both values back through their callbacks, using the control's type byte as its id.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.lib.soundcoreMgr.stAudioControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioLevelTest {

	@Test
	public void eachAudioControlsLevelAndMuteAreSetAndReadBack() {
		DeviceFixture device = new DeviceFixture();
		assertTrue(device.control.isAudioControlReady());
		assertEquals(2, device.control.getAudioControl().size());

		for (stAudioControl audio : device.control.getAudioControl()) {
			// The type byte identifies the control in every set and get call that follows.
			byte id = audio.getType();
			device.control.setAudioLevel(id, (short) 25);
			// next clears earlier reports before the get, so the callback it finds answers this
			// request.
			GetAudioLevelCallback level = device.next(GetAudioLevelCallback.class, () -> device.control.getAudioLevel(id));
			assertEquals(id, level.index());
			assertEquals(25, level.level());

			device.control.setAudioMute(id, true);
			GetAudioMuteCallback mute = device.next(GetAudioMuteCallback.class, () -> device.control.getAudioMute(id));
			assertTrue(mute.state());
		}
	}
}
