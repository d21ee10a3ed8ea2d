/*
 * Launches the "speaker" screen with bit 0x80 cleared from SpeakerStandIn.s_malcolmFeatures, then
 * checks that the speaker is in control and that the list/grid toggle still brings up the list.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import svc.creative.aidlservice.SpeakerStandIn;

@RunWith(RobolectricTestRunner.class)
public class NoVoiceFxTest {

	@Test
	public void aSpeakerWithoutVoiceFxGetsTheControlViewAndItsToggle() {
		// Cleared before launch, so the launched screen starts with the changed features.
		SpeakerStandIn.s_malcolmFeatures &= ~0x80;
		Activity screen = StartApp.launch("speaker");
		assertTrue(StartApp.s_speaker.isInControl());

		screen.findViewById(R.id.list_grid_toggle).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.fx_list_view).getVisibility());
	}
}
