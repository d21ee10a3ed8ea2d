/*
 * Starts the battery monitor, waits until its single alarm is scheduled, then stops the monitor
 * and expects the alarm list to become empty.
 */
package com.fennolor.logic.batterymonitor;

import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorStopTest {

	@Test
	public void stoppingTheMonitorCancelsItsAlarm() {
		BatteryFixture battery = new BatteryFixture(60, false, false);
		battery.logic.startBatteryMonitorService();
		// The test confirms that the alarm exists before stopping, so the later empty list shows a
		// cancellation and cannot pass just because nothing was scheduled.
		assertTrue(Host.waitFor(() -> BatteryFixture.alarms().getScheduledAlarms().size() == 1, 10000));

		battery.logic.stopBatteryMonitorService(true);
		assertTrue(Host.waitFor(() -> BatteryFixture.alarms().getScheduledAlarms().isEmpty(), 10000));
	}
}
