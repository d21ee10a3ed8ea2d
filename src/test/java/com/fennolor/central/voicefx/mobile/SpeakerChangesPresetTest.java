/*
 * Pushes preset values from the speaker side and checks that the screen follows. The Elf values
 * select prof_btn_13, and one changed value turns that selection off and shows custom_fx_btn.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakerChangesPresetTest {

	@Test
	public void theScreenFollowsTheSpeakersOwnChanges() {
		Activity screen = StartApp.launch("speaker");

		float[] values = GridPresetTest.voiceFx(screen, R.array.elf);
		StartApp.s_speaker.changeParams(149, GridPresetTest.VOICE_FX_IDS, values);
		assertTrue(Host.waitFor(() -> screen.findViewById(R.id.prof_btn_13).isSelected(), 10000));

		// Changing only the first value, to 0.01, is enough to stop matching Elf.
		values[0] = 0.01f;
		StartApp.s_speaker.changeParams(149, GridPresetTest.VOICE_FX_IDS, values);
		// Waits up to 10 s for the custom button; the lost selection is checked once it shows.
		assertTrue(Host.waitFor(() -> screen.findViewById(R.id.custom_fx_btn).getVisibility() == View.VISIBLE, 10000));
		assertTrue(!screen.findViewById(R.id.prof_btn_13).isSelected());
	}
}
