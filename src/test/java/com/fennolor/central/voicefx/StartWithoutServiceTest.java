/*
 * Starts the app in two cases where ServicesInstallerActivity must appear, with the service
 * package missing or too old. Each case checks the message and that the button requests the store
 * page.
 */
package com.fennolor.central.voicefx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fennolor.central.commonUI.ServicesInstallerActivity;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartWithoutServiceTest {

	/**
	 * The message is the string resource the activity should have chosen for that case.
	 */
	private static void assertInstallerScreen(Activity screen, int message) {
		assertTrue(screen instanceof ServicesInstallerActivity);
		assertEquals(screen.getString(message),
				((TextView) screen.findViewById(com.fennolor.ctcommonui.R.id.textViewMsg)).getText().toString());
		screen.findViewById(com.fennolor.ctcommonui.R.id.install_services_btn).performClick();
		// Robolectric records the started intent without launching it, so its action and data can
		// be read here.
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The package in this URI matches SERVICES_PACKAGE in ServicesInstallerActivity.
		assertEquals("market://details?id=com.central.aidlservice", store.getDataString());
	}

	@Test
	public void aMissingServiceAppIsOfferedFromTheStore() {
		assertInstallerScreen(StartApp.launch("noservice"), com.fennolor.ctcommonui.R.string.services_not_installed);
	}

	@Test
	public void anOldServiceAppIsOfferedAsAnUpdate() {
		assertInstallerScreen(StartApp.launch("oldservice"), com.fennolor.ctcommonui.R.string.services_need_update);
	}
}
