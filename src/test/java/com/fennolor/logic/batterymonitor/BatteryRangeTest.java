/*
 * Checks that a speaker at level 60, neither low nor charging, reports battery control, a range of
 * 5 to 100, and both status flags.
 */
package com.fennolor.logic.batterymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryRangeTest {

	@Test
	public void theBatteryRangeIsTheOneTheSpeakerReports() {
		BatteryFixture battery = new BatteryFixture(60, false, false);
		assertTrue(battery.logic.supportBatteryControl());
		assertEquals(5, battery.logic.batteryMinLevel());
		assertEquals(100, battery.logic.batteryMaxLevel());
		// These are capability flags, true even though the state set is neither low nor charging.
		assertTrue(battery.logic.batteryHasLowBatteryStatus());
		assertTrue(battery.logic.batteryHasChargingStatus());
	}
}
