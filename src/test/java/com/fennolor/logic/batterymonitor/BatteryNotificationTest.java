/*
 * Checks the battery notification path. With notifications on, a speaker at level 12, low and
 * charging makes the monitor ask for a notify-battery service whose extras carry the level, both
 * flags and the speaker name. Showing it through the app logic posts under
 * NOTIFICATION_ID_BATTERY_STATUS with that name as title, and cancelling removes it.
 */
package com.fennolor.logic.batterymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.fennolor.host.Host;
import com.fennolor.lib.utility.CtUtilityIDGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationTest {

	@Test
	public void aLowChargingBatteryIsNotifiedWithTheSpeakersNameAndLevel() {
		BatteryFixture battery = new BatteryFixture(12, true, true);
		// Turning notifications on is what prompts the request awaited below.
		battery.logic.setBatteryNotificationState(true);

		assertTrue(Host.waitFor(() -> BatteryFixture.notifyRequest() != null, 10000));
		// Fetched again after the wait, since notifyRequest returns the latest match.
		Intent request = BatteryFixture.notifyRequest();
		assertEquals(12, request.getIntExtra(CtBatteryMonitorAppLogic.EXTRA_BATTERY_LEVEL, -1));
		assertTrue(request.getBooleanExtra(CtBatteryMonitorAppLogic.EXTRA_BATTERY_STATUS_LOW, false));
		assertTrue(request.getBooleanExtra(CtBatteryMonitorAppLogic.EXTRA_BATTERY_STATUS_CHARGING, false));
		assertEquals(Host.SPEAKER_NAME, request.getStringExtra(CtBatteryMonitorAppLogic.EXTRA_DEVICE_NAME));

		// the app's notification service shows it through the app logic
		battery.logic.triggerShowBatteryNotification(android.R.drawable.ic_lock_idle_low_battery,
				request.getStringExtra(CtBatteryMonitorAppLogic.EXTRA_DEVICE_NAME), "Battery 12%, charging", null);
		NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getNotification(CtUtilityIDGenerator.NOTIFICATION_ID_BATTERY_STATUS);
		assertNotNull(shown);
		ShadowNotification notification = shadowOf(shown);
		assertEquals(Host.SPEAKER_NAME, notification.getContentTitle().toString());
		assertEquals("Battery 12%, charging", notification.getContentText().toString());

		battery.logic.cancelBatteryNotification();
		// The notification is gone straight after cancelling, with no wait.
		assertNull(shadowOf(manager).getNotification(CtUtilityIDGenerator.NOTIFICATION_ID_BATTERY_STATUS));
	}
}
