/*
 * Checks the three outcomes of the btn_sbcentral button on the "nospeaker" screen. With the target
 * package absent, it opens a market: page and toasts central_not_installed. With no store handler,
 * it opens an http page and toasts no_market. Once the package is installed with a launcher
 * activity, it starts that package. Handlers are registered with the shadow package manager, so
 * intent resolution decides each branch.
 */
package com.fennolor.central.voicefx.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.fennolor.central.voicefx.R;
import com.fennolor.host.Host;
import com.fennolor.host.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SBCentralButtonTest {

	private static final ComponentName STORE = new ComponentName("com.android.vending", "com.android.vending.Store");
	private static final ComponentName BROWSER = new ComponentName("com.android.browser", "com.android.browser.Browser");

	/**
	 * Registers the component as an ACTION_VIEW handler in the DEFAULT category for URIs of the
	 * given scheme, which is what an implicit view intent needs to resolve to it.
	 */
	private static void addViewer(ShadowPackageManager pm, ComponentName component, String scheme) {
		pm.addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		pm.addIntentFilterForActivity(component, filter);
	}

	@Test
	public void theCentralButtonLaunchesCentralOrAsksForItsStorePageOrTheWeb() throws Exception {
		ShadowPackageManager pm = shadowOf(Host.app().getPackageManager());
		addViewer(pm, STORE, "market");
		addViewer(pm, BROWSER, "http");
		// With activity checking on, Robolectric throws for intents that resolve to no activity,
		// so each branch must find a registered handler.
		shadowOf(Host.app()).checkActivities(true);
		Activity screen = StartApp.launch("nospeaker");

		screen.findViewById(R.id.btn_sbcentral).performClick();
		assertEquals("market://details?id=com.fennolor.central", shadowOf(screen).getNextStartedActivity().getDataString());
		assertEquals(screen.getString(R.string.central_not_installed), ShadowToast.getTextOfLatestToast());

		// Removing the store leaves only the http handler, which forces the web fallback.
		pm.removeActivity(STORE);
		screen.findViewById(R.id.btn_sbcentral).performClick();
		assertEquals("http", shadowOf(screen).getNextStartedActivity().getData().getScheme());
		assertEquals(screen.getString(R.string.no_market), ShadowToast.getTextOfLatestToast());

		PackageInfo central = new PackageInfo();
		central.packageName = "com.fennolor.central";
		central.versionCode = 80010418;
		pm.installPackage(central);
		ComponentName main = new ComponentName("com.fennolor.central", "com.fennolor.central.MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		// The last click goes to the screen that returnTo hands back after the package and its
		// launcher filter are in place.
		Activity again = StartApp.returnTo(screen);
		again.findViewById(R.id.btn_sbcentral).performClick();
		assertEquals("com.fennolor.central", shadowOf(again).getNextStartedActivity().getComponent().getPackageName());
	}
}
