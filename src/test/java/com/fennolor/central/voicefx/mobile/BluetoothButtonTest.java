/*
 * Checks where the Bluetooth button leads. Without the com.fennolor.central package it opens the
 * system Bluetooth settings, and once that package is registered with the shadow package manager
 * it opens that package's BluetoothActivity.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothButtonTest {

	@Test
	public void theBluetoothButtonOpensCentralsBluetoothScreenOrAndroidsSettings() {
		Activity screen = StartApp.launch("nospeaker");
		screen.findViewById(R.id.btn_bt_onoff).performClick();
		// No such package is installed yet, so the settings action is expected.
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());

		PackageInfo central = new PackageInfo();
		central.packageName = "com.fennolor.central";
		central.versionCode = 80010418;
		// Only the package manager's record changes; no activity of that package actually exists.
		shadowOf(Host.app().getPackageManager()).installPackage(central);
		// The second click is made on the screen that StartApp.returnTo gives back, and the result
		// is read from that screen.
		Activity again = StartApp.returnTo(screen);
		again.findViewById(R.id.btn_bt_onoff).performClick();
		Intent intent = shadowOf(again).getNextStartedActivity();
		// An explicit component, so the intent goes to that class, not to an action.
		assertEquals(new ComponentName("com.fennolor.central", "com.fennolor.central.mobile.BluetoothActivity"), intent.getComponent());
	}
}
