/*
 * Launches the app with StartApp's "nospeaker" argument and checks the texts and buttons of the
 * selection page when no device is connected. It then drives the activity through a recreate and a
 * finish to check when the process is killed.
 */
package com.fennolor.central.voicefx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.fennolor.central.voicefx.mobile.VoiceFxSelectionPageActicity;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartWithNoSpeakerTest {

	@Test
	public void theNoDeviceViewShowsItsMessageButtonsTitleAndVersion() {
		// The launch must land on VoiceFxSelectionPageActicity, and every later check reads its
		// views.
		Activity screen = StartApp.launch("nospeaker");

		assertTrue(screen instanceof VoiceFxSelectionPageActicity);
		assertEquals(screen.getString(R.string.no_sbx_connected), ((TextView) screen.findViewById(R.id.devicestatus)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_bt_onoff).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_sbcentral).getVisibility());
		assertEquals(screen.getString(R.string.voicefx_app_title), ((TextView) screen.findViewById(R.id.titleText)).getText().toString());
		// The version text is compared literally, not through a string resource.
		assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.version_txt)).getText().toString());

		// turning the phone keeps the process; leaving the screen ends it
		ActivityController<? extends Activity> controller = StartApp.controller(screen);
		// Recreate also destroys the activity, so finish() before the second destroy is what
		// separates the two checks.
		controller.recreate();
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		controller.get().finish();
		controller.pause().stop().destroy();
		// ShadowProcess records the kill rather than ending the test process, so the assertion can
		// run.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
