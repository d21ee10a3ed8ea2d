/*
 * Checks that CtAlarmManager alarms of the broadcast, service and activity types each deliver
 * their action when Android fires them. Each delivery carries the alarm's ID and trigger time as
 * extras. After firing, the one-shot alarms are removed and the daily repeating alarm stays until
 * cancelled. fire() picks the scheduled alarm by trigger time, so the three alarms use distinct
 * times at, at+1 and at+2.
 */
package com.fennolor.ossrv.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.fennolor.host.Host;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CtAlarmManagerTest {

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** Android fires the scheduled alarm whose trigger time is the given one. */
	private static void fire(long triggerAt) {
		// Every scheduled alarm with that exact trigger time is fired. Distinct times make that
		// exactly one here.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
			if (alarm.triggerAtTime == triggerAt)
				alarms().fireAlarm(alarm);
		}
		// Idling the main looper lets the fired PendingIntent reach the receiver, service or
		// activity before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alarmsFireTheirIntentsWithTheAlarmsExtras() {
		CtAlarmManager manager = CtAlarmManager.instance();
		manager.init(Host.app());
		List<Intent> broadcasts = new ArrayList<Intent>();
		Host.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, new IntentFilter("test.ALARM_BROADCAST"));

		long at = System.currentTimeMillis() + 60000;
		int broadcast = manager.addAlarm(at, "test.ALARM_BROADCAST", CtAlarmManager.ALARM_TYPE_BROADCAST, 0, true, false);
		int service = manager.addAlarm(at + 1, "test.ALARM_SERVICE", CtAlarmManager.ALARM_TYPE_SERVICE, 0, true, false);
		// Only this alarm repeats (INTERVAL_DAY), so it is the one expected to remain.
		int activity = manager.addAlarm(at + 2, "test.ALARM_ACTIVITY", CtAlarmManager.ALARM_TYPE_ACTIVITY, AlarmManager.INTERVAL_DAY, true, false);
		assertEquals(3, manager.getNumAlarms());

		fire(at);
		assertEquals(1, broadcasts.size());
		// The ID compared is the one addAlarm returned, so each delivery is tied to its own alarm.
		assertEquals(broadcast, broadcasts.get(0).getIntExtra(CtAlarmManager.EXTRA_ALARM_ID, -1));
		assertEquals(at, broadcasts.get(0).getLongExtra(CtAlarmManager.EXTRA_ALARM_TRIGGER_TIME, 0));

		fire(at + 1);
		// A service-type alarm shows up as a started service, with the alarm's action as the
		// intent action.
		Intent started = shadowOf(Host.app()).getNextStartedService();
		assertEquals("test.ALARM_SERVICE", started.getAction());
		assertEquals(service, started.getIntExtra(CtAlarmManager.EXTRA_ALARM_ID, -1));

		fire(at + 2);
		Intent shown = shadowOf(Host.app()).getNextStartedActivity();
		assertNotNull(shown);
		assertEquals("test.ALARM_ACTIVITY", shown.getAction());
		assertEquals(activity, shown.getIntExtra(CtAlarmManager.EXTRA_ALARM_ID, -1));

		// the one-shot alarms are gone, the repeating one stays
		assertEquals(1, manager.getNumAlarms());
		// The remaining alarm is the activity one, and cancelling it by ID returns true and leaves
		// none.
		assertEquals(activity, manager.getAllAlarmSetting().get(0).getAlarmID());
		assertTrue(manager.cancelAlarm(activity));
		assertEquals(0, manager.getNumAlarms());
	}
}
