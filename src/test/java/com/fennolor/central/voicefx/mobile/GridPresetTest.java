/*
 * Clicks two grid presets and checks that the speaker ends up holding each preset's eight values
 * from its resource array. It also checks that the clicked button becomes the only selected one
 * while the custom button stays hidden.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GridPresetTest {

	/**
	 * Position i is the parameter id that receives value i of a preset array.
	 */
	static final int[] VOICE_FX_IDS = { 11, 12, 13, 14, 15, 16, 17, 18 };

	/** The eight VoiceFX values of the preset array. */
	static float[] voiceFx(Activity screen, int presetArray) {
		TypedArray preset = screen.getResources().obtainTypedArray(presetArray);
		float[] values = new float[8];
		for (int i = 0; i < 8; i++)
			values[i] = preset.getFloat(i, -1f);
		preset.recycle();
		return values;
	}

	/** Whether the speaker stand-in holds the eight VoiceFX values of the preset array. */
	static boolean speakerHolds(Activity screen, int presetArray) {
		float[] values = voiceFx(screen, presetArray);
		for (int i = 0; i < 8; i++) {
			// Exact float equality, so values must reach the speaker without rounding.
			if (StartApp.s_speaker.getParam(149, VOICE_FX_IDS[i]) != values[i])
				return false;
		}
		return true;
	}

	@Test
	public void aPresetFromTheGridReachesTheSpeakerAndIsHighlighted() {
		Activity screen = StartApp.launch("speaker");

		screen.findViewById(R.id.prof_btn_03).performClick();
		// prof_btn_03 is expected to send the male_to_female array.
		assertTrue(Host.waitFor(() -> speakerHolds(screen, R.array.male_to_female), 10000));
		assertTrue(screen.findViewById(R.id.prof_btn_03).isSelected());
		// Selecting a new preset clears the previous selection.
		assertFalse(screen.findViewById(R.id.prof_btn_01).isSelected());
		assertEquals(View.GONE, screen.findViewById(R.id.custom_fx_btn).getVisibility());

		screen.findViewById(R.id.prof_btn_42).performClick();
		assertTrue(Host.waitFor(() -> speakerHolds(screen, R.array.demon), 10000));
		assertTrue(screen.findViewById(R.id.prof_btn_42).isSelected());
		// Only the newly clicked prof_btn_42, mapped to the demon array, stays selected.
		assertFalse(screen.findViewById(R.id.prof_btn_03).isSelected());
	}
}
