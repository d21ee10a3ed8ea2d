/*
 * Simulates a reboot that forgets all of Android's alarms, then checks that the boot broadcast
 * makes CtAlarmManager schedule its kept alarms again. Each alarm is placed at its next due time.
 * One future one-shot, one alarm added with the last argument false, and one repeating alarm whose
 * time has passed are set up. Only the first and third come back.
 */
package com.fennolor.ossrv.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BootRescheduleTest {

	@Test
	public void afterBootThePendingAlarmsAreScheduledAgain() {
		CtAlarmManager manager = CtAlarmManager.instance();
		manager.init(Host.app());
		long at = System.currentTimeMillis() + 60000;
		manager.addAlarm(at, "test.ALARM_BROADCAST", CtAlarmManager.ALARM_TYPE_BROADCAST, 0, true, true);
		// This is the one added with the last argument false: after boot it is neither scheduled
		// nor counted.
		manager.addAlarm(at + 5, "test.ALARM_GONE", CtAlarmManager.ALARM_TYPE_BROADCAST, 0, true, false);
		// a repeating alarm whose trigger time passed while the phone was off
		long missed = System.currentTimeMillis() - 90000;
		manager.addAlarm(missed, "test.ALARM_REPEATING", CtAlarmManager.ALARM_TYPE_BROADCAST, 60000, true, true);

		// a reboot forgets Android's alarms, and Android tells the app that it booted
		AlarmManager android = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager alarms = shadowOf(android);
		// Cancelling every scheduled PendingIntent stands for the reboot clearing the alarm
		// service.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			android.cancel(alarm.operation);
		assertEquals(0, alarms.getScheduledAlarms().size());
		Host.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.app().getPackageName()));
		// Running the main looper delivers the boot broadcast to the app's receiver.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, alarms.getScheduledAlarms().size());
		long onceAt = -1, repeatAt = -1;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			// The repeating alarm is told apart by its 60000 ms interval.
			if (alarm.interval == 60000)
				repeatAt = alarm.triggerAtTime;
			else
				onceAt = alarm.triggerAtTime;
		}
		assertEquals(at, onceAt);
		// missed is now - 90000. One interval later is now - 30000, still past, so the next one,
		// missed + 120000 = now + 30000, is the first future time.
		assertEquals(missed + 120000, repeatAt);
		assertEquals(2, manager.getNumAlarms());
	}
}
