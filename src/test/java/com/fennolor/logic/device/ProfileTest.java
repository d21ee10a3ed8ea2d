/*
 * Lists profiles for types 0 and 1 and their default and auto-save flags, then loads profile 2. It
 * saves profile 1 with VoiceFx off and shows that loading it brings the off value back. After
 * restoring profile 1, loading it leaves VoiceFx on.
 */
package com.fennolor.logic.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void profilesAreListedLoadedSavedAndRestored() {
		DeviceFixture device = new DeviceFixture();
		DeviceControl control = device.control;
		assertEquals(3, control.getNumProfile((byte) 0));
		assertEquals(2, control.getNumProfile((byte) 1));
		assertTrue(control.getProfileInfo((byte) 0, 0).isDefault());
		assertTrue(control.getProfileInfo((byte) 0, 1).isAutoSave());
		// Index 3 is past the three profiles of type 0, so no information is returned.
		assertNull(control.getProfileInfo((byte) 0, 3));

		control.loadProfile((byte) 0, 2);
		GetProfileCallback active = device.next(GetProfileCallback.class, () -> control.getActiveProfile((byte) 0));
		assertEquals(GetProfileCallback.Type.Playback, active.type());
		assertEquals(2, active.index());

		control.setProperty(MicProperty.VoiceFx.Enable, false);
		control.saveProfile((byte) 0, 1);
		control.setProperty(MicProperty.VoiceFx.Enable, true);
		// Enabling VoiceFx after the save changes the speaker only, so loading profile 1 next must
		// bring back the saved 0.
		assertTrue(Host.waitFor(() -> device.speaker.getParam(149, 10) == 1f, 10000));
		control.loadProfile((byte) 0, 1);
		assertTrue(Host.waitFor(() -> device.speaker.getParam(149, 10) == 0f, 10000));

		// After profile 1 is restored, loading it keeps VoiceFx at 1, so the off value saved
		// earlier is no longer applied.
		control.restoreProfile((byte) 0, 1);
		control.setProperty(MicProperty.VoiceFx.Enable, true);
		control.loadProfile((byte) 0, 1);
		// Loading index 3, past the last profile, leaves profile 1 as the active one.
		control.loadProfile((byte) 0, 3);
		assertEquals(1, device.next(GetProfileCallback.class, () -> control.getActiveProfile((byte) 0)).index());
		assertEquals(1f, device.speaker.getParam(149, 10), 0f);
	}
}
