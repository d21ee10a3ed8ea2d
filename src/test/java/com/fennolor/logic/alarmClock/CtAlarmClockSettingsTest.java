/*
 * Checks CtAlarmClockSettings storage: add, update, counting enabled alarms, lookup by associated
 * id and removal. It also checks CtAlarmClockSettingItem.calculateNextTriggerTime, including a
 * repeat day that falls after a daylight-saving change.
 */
package com.fennolor.logic.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtAlarmClockSettingsTest {

	@Test
	public void alarmClockSettingsAreKeptAndTheirNextTriggerFollowsTimeAndDays() {
		CtAlarmClockSettings settings = new CtAlarmClockSettings(Host.app());
		// The fifth argument is the associated id looked up below: 11 finds Wake up, 99 finds
		// nothing.
		CtAlarmClockSettingItem wake = new CtAlarmClockSettingItem("Wake up", true, 7, 30, 11, CtAlarmClockSettingItem.ALARM_REPEAT_MASK_WEEKDAY);
		CtAlarmClockSettingItem nap = new CtAlarmClockSettingItem("Nap", true, 14, 0, 12, CtAlarmClockSettingItem.ALARM_REPEAT_MASK_NONE);
		wake.setID(settings.addAlarmSetting(wake));
		nap.setID(settings.addAlarmSetting(nap));
		assertEquals(2, settings.getNumAlarmSettings());

		nap.setName("Long nap");
		nap.setEnabled(false);
		// Changes reach storage only through updateAlarm; with Nap disabled, 1 of the 2 alarms is
		// enabled.
		settings.updateAlarm(nap);
		assertEquals("Long nap", settings.getAlarmSetting(nap.getID()).getName());
		assertFalse(settings.getAlarmSetting(nap.getID()).isEnabled());
		assertEquals(1, settings.getNumEnabledAlarmSettings());
		nap.setEnabled(true);
		settings.updateAlarm(nap);
		assertEquals(2, settings.getNumEnabledAlarmSettings());

		assertEquals("Wake up", settings.getAssociatedAlarmSetting(11).getName());
		assertNull(settings.getAssociatedAlarmSetting(99));

		Calendar next = Calendar.getInstance();
		// Under the weekday mask, the next 07:30 must fall Monday to Friday and still lie ahead of
		// now.
		next.setTimeInMillis(wake.calculateNextTriggerTime());
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
		assertTrue(next.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && next.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		wake.setAlarmRepeatMask(CtAlarmClockSettingItem.ALARM_REPEAT_MASK_SUNDAY);
		next.setTimeInMillis(wake.calculateNextTriggerTime());
		assertEquals(Calendar.SUNDAY, next.get(Calendar.DAY_OF_WEEK));
		// With only Sunday set, the next trigger is at most a week away.
		assertTrue(next.getTimeInMillis() - System.currentTimeMillis() <= 7L * 24 * 3600 * 1000);

		assertTrue(settings.removeAlarmSetting(nap.getID()));
		assertEquals(1, settings.getNumAlarmSettings());
	}

	@Test
	public void aRepeatingAlarmKeepsItsTimeAcrossADaylightSavingChange() {
		// The default zone is JVM-wide, so it is put back in finally for later tests.
		TimeZone zone = TimeZone.getDefault();
		try {
			// clocks go forward an hour at 02:00 two days from now
			Calendar change = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			change.add(Calendar.DAY_OF_MONTH, 2);
			Calendar back = (Calendar) change.clone();
			back.add(Calendar.MONTH, 6);
			// Raw offset 0; a day-of-week of 0 makes the start and end exact dates, both at 02:00,
			// giving one DST hour from the change until six months later.
			TimeZone.setDefault(new SimpleTimeZone(0, "Test", change.get(Calendar.MONTH), change.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000,
					back.get(Calendar.MONTH), back.get(Calendar.DAY_OF_MONTH), 0, 2 * 3600000));
			Calendar day = Calendar.getInstance();
			// Three days ahead, one day after the change, so the alarm's next trigger lies across
			// it.
			day.add(Calendar.DAY_OF_MONTH, 3);
			CtAlarmClockSettingItem alarm = new CtAlarmClockSettingItem("Wake up", true, 12, 0, 11,
					CtAlarmClockSettingItem.getRepeatMaskFromDayOfWeek(day.get(Calendar.DAY_OF_WEEK)));

			Calendar next = Calendar.getInstance();
			next.setTimeInMillis(alarm.calculateNextTriggerTime());
			// The trigger must stay at 12:00 local time on that weekday, not move by the DST hour.
			assertEquals(12, next.get(Calendar.HOUR_OF_DAY));
			assertEquals(day.get(Calendar.DAY_OF_WEEK), next.get(Calendar.DAY_OF_WEEK));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
