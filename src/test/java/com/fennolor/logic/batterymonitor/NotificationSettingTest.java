/*
 * Turning the battery notification setting off is stored, and no notification is posted even for a
 * low 10 percent report. Turning the setting back on stores true again.
 */
package com.fennolor.logic.batterymonitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingTest {

	@Test
	public void withTheSettingOffNoNotificationComesAndTheSettingIsKept() {
		BatteryFixture battery = new BatteryFixture(10, true, false);
		// Setting true first makes the following false a real change rather than a default that
		// was already in place.
		battery.logic.setBatteryNotificationState(true);
		battery.logic.setBatteryNotificationState(false);
		assertFalse(CtBatteryMonitorAppLogic.getEnable(Host.app()));

		battery.logic.startBatteryMonitorService();
		assertTrue(Host.waitFor(() -> !battery.reports.isEmpty(), 10000));
		// The test checks for a notification only after a report has arrived, so the monitor had
		// its chance to notify.
		assertNull(BatteryFixture.notifyRequest());

		battery.logic.setBatteryNotificationState(true);
		assertTrue(CtBatteryMonitorAppLogic.getEnable(Host.app()));
	}
}
