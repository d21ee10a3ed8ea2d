/*
 * Launches with StartApp's "speaker" argument and checks the first screen: VoiceFX switched on,
 * the first grid preset selected and the custom button hidden.
 */
package com.fennolor.central.voicefx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ToggleButton;

import com.fennolor.central.voicefx.mobile.VoiceFxSelectionPageActicity;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartWithSpeakerTest {

	@Test
	public void theControlViewShowsTheSpeakersSwitchAndActivePreset() {
		Activity screen = StartApp.launch("speaker");

		assertTrue(screen instanceof VoiceFxSelectionPageActicity);
		assertTrue(((ToggleButton) screen.findViewById(R.id.fxEnable)).isChecked());
		assertTrue(screen.findViewById(R.id.prof_btn_01).isSelected());
		// GONE rather than INVISIBLE, so the button takes no space either.
		assertEquals(View.GONE, screen.findViewById(R.id.custom_fx_btn).getVisibility());
	}
}
