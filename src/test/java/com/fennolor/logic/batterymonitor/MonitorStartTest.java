/*
 * Starts the battery monitor with a speaker reporting 60 percent, not low and charging. It then
 * expects exactly one scheduled alarm with a five-minute repeat, and a first battery report that
 * carries those same three values.
 */
package com.fennolor.logic.batterymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MonitorStartTest {

	@Test
	public void startingTheMonitorSetsItsAlarmAndReportsTheSpeakersBattery() {
		BatteryFixture battery = new BatteryFixture(60, false, true);
		battery.logic.startBatteryMonitorService();

		// Reports arrive asynchronously, so the test waits for the first one before it inspects
		// the alarm list or the report.
		assertTrue(Host.waitFor(() -> !battery.reports.isEmpty(), 10000));
		assertEquals(1, BatteryFixture.alarms().getScheduledAlarms().size());
		// 5 * 60 * 1000 is 300000 milliseconds, the repeat interval expected of the single alarm.
		assertEquals(5 * 60 * 1000, BatteryFixture.alarms().getScheduledAlarms().get(0).interval);
		GetBatteryInfoCallback report = battery.reports.get(0);
		assertEquals(60, report.level());
		assertFalse(report.isLowBattery());
		assertTrue(report.isCharging());
	}
}
