/*
 * Walks CtAlarmClockService through its intents, in order, on one saved alarm. The steps are
 * Bluetooth preparation, a trigger that rings, a late trigger reported as missed, boot, a request
 * that rings again, snooze cancellation, and the summary and Bluetooth-restore requests. Each step
 * builds a fresh service with its intent and then watches what the worker hands on: started
 * activities, started services carrying EXTRA_NOTIFICATION, posted notifications and the adapter
 * state. Steps rely on earlier ones; the restore expects Bluetooth to have been turned on during
 * preparation.
 */
package com.fennolor.logic.alarmClock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fennolor.host.Host;
import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.logic.bluetoothcontrol.CtBluetoothControlAppLogic;
import com.fennolor.ossrv.alarm.CtAlarmManager;

import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CtAlarmClockServiceTest {

	/**
	 * Builds the app-specific form of the action, with the alarm id and trigger time extras the
	 * service reads.
	 */
	private static Intent alarm(String action, int triggerID, long triggerTime) {
		return new Intent(CtUtilityIntent.getAppSpecificIntent(Host.app(), action))
				.putExtra(CtAlarmManager.EXTRA_ALARM_ID, triggerID).putExtra(CtAlarmManager.EXTRA_ALARM_TRIGGER_TIME, triggerTime);
	}

	private static void run(Intent intent) {
		// Starts with flags 0 and start id 1; each call builds a new service instance.
		Robolectric.buildService(CtAlarmClockService.class, intent).create().startCommand(0, 1);
	}

	/** Waits (without starting the services asked for) for what the service's worker hands on. */
	private static <T> T await(Supplier<T> next) throws InterruptedException {
		// Polls every 10 ms for up to 10 s, idling the main looper between tries so posted work
		// runs, and returns null if nothing arrives in time. The getNext calls consume what they
		// return, so each call sees the next item.
		long end = System.currentTimeMillis() + 10000;
		T value;
		while ((value = next.get()) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return value;
	}

	private static int nextNotification() throws InterruptedException {
		// Reads which notification the next started service asks for, or 0 when the extra is
		// missing.
		return await(() -> shadowOf(Host.app()).getNextStartedService()).getIntExtra(CtAlarmClockService.EXTRA_NOTIFICATION, 0);
	}

	@Test
	public void theServicePreparesBluetoothRingsOrReportsMissedAlarmsAndTakesRequests() throws InterruptedException {
		Host.bluetoothOn();
		Host.a2dp();
		Host.pair(Host.SPEAKER_NAME, Host.SPEAKER_ADDRESS, Host.CLASS_LOUDSPEAKER, Host.UUID_AUDIO_SINK);
		// The adapter ends up off, so preparation has something to turn on and restore has a state
		// to return to.
		shadowOf(Host.adapter()).setEnabled(false);
		CtAlarmClockAppLogic.instance().init(Host.app());
		CtBluetoothControlAppLogic.instance().init(Host.app());
		CtAlarmClockSettings settings = new CtAlarmClockSettings(Host.app());
		CtAlarmClockSettingItem item = new CtAlarmClockSettingItem("Wake up", true, 7, 30, 21, CtAlarmClockSettingItem.ALARM_REPEAT_MASK_DAILY);
		item.setAssociatedBtWakeID(22);
		item.setAssociatedBTDevMacAddress(Host.SPEAKER_ADDRESS);
		// addAlarmSetting returns the new id, which is stored on the item for the lookups below.
		item.setID(settings.addAlarmSetting(item));
		long now = System.currentTimeMillis();

		// BT prep: Bluetooth goes on and the alarm's speaker is asked to connect
		run(alarm(CtAlarmClockService.ACTION_ALARM_BT_PREP, 22, now));
		assertTrue(Host.waitFor(() -> Host.adapter().isEnabled(), 10000));
		// The state change is reported by hand once the adapter shows enabled, which lets the
		// Bluetooth logic go on to connecting.
		Host.reportAdapterState(BluetoothAdapter.STATE_ON);
		assertTrue(Host.waitFor(() -> CtBluetoothControlAppLogic.instance().getConnectedMediaDevice() != null, 30000));

		// the alarm triggers while the speaker is not connected: it rings after waiting for it, on the active-alarm screen
		CtAlarmClockAppLogic.instance().setAlarmStopped(true);
		run(alarm(CtAlarmClockService.ACTION_ALARM_TRIGGERED, 21, now));
		Intent screen = await(() -> shadowOf(Host.app()).getNextStartedActivity());
		assertNotNull(screen);
		assertEquals(CtUtilityIntent.getAppSpecificIntent(Host.app(), CtAlarmClockService.ACTION_ALARM_TRIGGERED), screen.getAction());
		assertEquals(21, screen.getIntExtra(CtAlarmManager.EXTRA_ALARM_ID, -1));
		assertEquals(CtAlarmClockService.NOTIFICATION_ACTIVE, nextNotification());

		// an alarm that comes after its ringing time is over is reported missed
		run(alarm(CtAlarmClockService.ACTION_ALARM_TRIGGERED, 21, now - 3600000));
		assertEquals(CtAlarmClockService.NOTIFICATION_MISSED, nextNotification());
		assertEquals(CtAlarmClockService.NOTIFICATION_SUMMARY, nextNotification());

		// boot refreshes the summary
		run(new Intent(CtUtilityIntent.getAppSpecificIntent(Host.app(), CtAlarmManager.ACTION_BOOT_COMPLETED)));
		assertEquals(CtAlarmClockService.NOTIFICATION_SUMMARY, nextNotification());

		// requests: the alarm triggered again rings it again
		CtAlarmClockAppLogic.instance().setAlarmStopped(true);
		run(new Intent(CtUtilityIntent.getAppSpecificIntent(Host.app(), "com.fennolor.logic.alarmClock.intent.ACTION_ALARMCLOCK_REQUEST"))
				.putExtra(CtAlarmClockService.EXTRA_REQUEST, 4));
		assertEquals(21, await(() -> shadowOf(Host.app()).getNextStartedActivity()).getIntExtra(CtAlarmManager.EXTRA_ALARM_ID, -1));
		assertEquals(CtAlarmClockService.NOTIFICATION_ACTIVE, nextNotification());

		// cancelling a snooze from its notification ends the snooze and removes the notification
		CtAlarmClockSettingItem snoozed = settings.getAlarmSetting(item.getID());
		// Gives the alarm snooze 23 with a count of 1, so cancelling has something to reset.
		snoozed.setAssociatedSnoozeID(23);
		snoozed.increaseSnoozeCount();
		settings.updateAlarm(snoozed);
		NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(CtAlarmClockAppLogic.getSnoozeNotificationID(23),
				new Notification.Builder(Host.app(), "alarms").setSmallIcon(android.R.drawable.ic_lock_idle_alarm).build());
		// Runs the intent saved in the snooze-cancel PendingIntent, as a tap on it would deliver.
		run(shadowOf(CtAlarmClockService.generateSnoozeCancelPendingIntent(Host.app(), 23)).getSavedIntent());
		assertTrue(Host.waitFor(() -> shadowOf(notifications).getNotification(CtAlarmClockAppLogic.getSnoozeNotificationID(23)) == null, 10000));
		assertEquals(-1, settings.getAlarmSetting(item.getID()).getAssociatedSnoozeID());
		assertEquals(0, settings.getAlarmSetting(item.getID()).getSnoozeCount());

		// requests: summary, and restoring Bluetooth turns it off again as it was
		CtAlarmClockService.requestAlarmSummaryUpdate(Host.app());
		// requestAlarmSummaryUpdate only starts a service; run delivers that recorded intent to a
		// new service instance.
		run(shadowOf(Host.app()).getNextStartedService());
		assertEquals(CtAlarmClockService.NOTIFICATION_SUMMARY, nextNotification());
		CtAlarmClockService.requestBluetoothRestore(Host.app());
		run(shadowOf(Host.app()).getNextStartedService());
		assertTrue(Host.waitFor(() -> !Host.adapter().isEnabled(), 10000));
	}
}
