/*
 * With Bluetooth on but no speaker set up, the app logic reports no battery control. Starting the
 * monitor and running its service once then leaves no alarm scheduled.
 */
package com.fennolor.logic.batterymonitor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoSpeakerBatteryTest {

	@Test
	public void withNoSpeakerTheMonitorAsksNothing() {
		Host.bluetoothOn();
		CtBatteryMonitorAppLogic logic = CtBatteryMonitorAppLogic.instance();
		logic.init(Host.app());
		assertFalse(logic.supportBatteryControl());

		logic.startBatteryMonitorService();
		// create().startCommand(0, 1) runs the service's onCreate and then onStartCommand with
		// flags 0 and start id 1, the same sequence a start request would cause.
		Robolectric.buildService(CtBatteryMonitorService.class, new Intent(Host.app(), CtBatteryMonitorService.class))
				.create().startCommand(0, 1);
		// The condition never holds, so this call only lets 200 ms pass, giving any late
		// scheduling time to appear before the empty alarm list is asserted.
		Host.waitFor(() -> false, 200);
		assertTrue(BatteryFixture.alarms().getScheduledAlarms().isEmpty());
	}
}
