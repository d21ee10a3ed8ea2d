package com.fennolor.logic.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.Host;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtAlarmClockSettingsTest {

	@Test
	public void alarmClockSettingsAreKeptAndTheirNextTriggerFollowsTimeAndDays() {
		CtAlarmClockSettings settings = new CtAlarmClockSettings(Host.app());
		CtAlarmClockSettingItem wake = new CtAlarmClockSettingItem("Wake up", true, 7, 30, 11, CtAlarmClockSettingItem.ALARM_REPEAT_MASK_WEEKDAY);
		CtAlarmClockSettingItem nap = new CtAlarmClockSettingItem("Nap", true, 14, 0, 12, CtAlarmClockSettingItem.ALARM_REPEAT_MASK_NONE);
		wake.setID(settings.addAlarmSetting(wake));
		nap.setID(settings.addAlarmSetting(nap));
		assertEquals(2, settings.getNumAlarmSettings());

		nap.setName("Long nap");
		nap.setEnabled(false);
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
		next.setTimeInMillis(wake.calculateNextTriggerTime());
		assertEquals(7, next.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, next.get(Calendar.MINUTE));
		assertTrue(next.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && next.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
		assertTrue(next.getTimeInMillis() > System.currentTimeMillis());
		wake.setAlarmRepeatMask(CtAlarmClockSettingItem.ALARM_REPEAT_MASK_SUNDAY);
		next.setTimeInMillis(wake.calculateNextTriggerTime());
		assertEquals(Calendar.SUNDAY, next.get(Calendar.DAY_OF_WEEK));
		assertTrue(next.getTimeInMillis() - System.currentTimeMillis() <= 7L * 24 * 3600 * 1000);

		assertTrue(settings.removeAlarmSetting(nap.getID()));
		assertEquals(1, settings.getNumAlarmSettings());
	}
}
