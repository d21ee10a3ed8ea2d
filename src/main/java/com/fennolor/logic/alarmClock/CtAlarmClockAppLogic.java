package com.fennolor.logic.alarmClock;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;

import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.ossrv.alarm.CtAlarmManager;

import java.util.Observable;

/*
* The alarm clock's logic: the alarm settings behind a trigger, the ringing alarm, and its
* notifications. Observers get CtAlarmClockAppLogicCallbackWrapper events.
*/
public class CtAlarmClockAppLogic extends Observable {
	private static final String TAG = "CtAlarmClockAppLogic";

	/* Notification ids of snoozing alarms: this base plus the snooze trigger id */
	private static final int NOTIFICATION_ID_SNOOZE_BASE = 2000;

	private static CtAlarmClockAppLogic s_appLogic = null;

	private Context m_context = null;
	private CtAlarmClockSettings m_settings = null;
	private boolean m_alarmStopped = false;

	public static synchronized CtAlarmClockAppLogic instance() {
		if (s_appLogic == null) {
			s_appLogic = new CtAlarmClockAppLogic();
		}
		return s_appLogic;
	}

	private CtAlarmClockAppLogic() {
	}

	public void init(Context context) {
		if (m_context == null) {
			m_context = context.getApplicationContext();
			m_settings = new CtAlarmClockSettings(m_context);
			CtAlarmManager.instance().init(m_context);
		}
	}

	public void notifyObservers(Object data) {
		setChanged();
		super.notifyObservers(data);
	}

	public void giveNotification(CtAlarmClockAppEvents event, Object[] args) {
		notifyObservers(new CtAlarmClockAppLogicCallbackWrapper(event, args));
	}

	public int getDefaultRingtoneType() {
		return CtAlarmClockSettingItem.ALARM_TYPE_ALARMTONE;
	}

	public String getDefaultRingtoneFilePath() {
		return Settings.System.DEFAULT_ALARM_ALERT_URI.toString();
	}

	/* The alarm-clock setting that owns the given alarm, snooze, Bluetooth-wake or timeout trigger. */
	public CtAlarmClockSettingItem getAssociatedAlarmClockSetting(int triggerID) {
		return m_settings.getAssociatedAlarmSetting(triggerID);
	}

	/* An alarm fired that no alarm-clock setting owns any more: it is cancelled. */
	public void handleOrphanAlarm(int triggerID) {
		CtUtilityLogger.w(TAG, "handleOrphanAlarm - triggerID:" + triggerID);
		CtAlarmManager.instance().cancelAlarm(triggerID);
	}

	public static int getSnoozeNotificationID(int snoozeID) {
		return NOTIFICATION_ID_SNOOZE_BASE + snoozeID;
	}

	public void cancelNotification(int notificationID) {
		NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.cancel(notificationID);
	}

	public boolean isAlarmStopped() {
		return m_alarmStopped;
	}

	public void setAlarmStopped(boolean stopped) {
		m_alarmStopped = stopped;
	}

	/* Stops the ringing alarm: the alarm screen, which plays its tone, hears ALARM_TONE_STOP. */
	public void stopRunningAlarm() {
		m_alarmStopped = true;
		giveNotification(CtAlarmClockAppEvents.ALARM_TONE_STOP, null);
	}

	/* Silences the ringing alarm's tone; the alarm itself goes on. */
	public void muteAlarmTone() {
		giveNotification(CtAlarmClockAppEvents.ALARM_TONE_STOP, null);
	}

	/* Ends the alarm of the setting: its tone, its snooze and timeout triggers; a repeating alarm is set for its next day. */
	public void stopAlarm(CtAlarmClockSettingItem item) {
		CtUtilityLogger.v(TAG, "stopAlarm - " + item.getName());
		stopRunningAlarm();
		CtAlarmManager alarmManager = CtAlarmManager.instance();
		if (item.getAssociatedSnoozeID() != -1) {
			alarmManager.cancelAlarm(item.getAssociatedSnoozeID());
			item.setAssociatedSnoozeID(-1);
		}
		if (item.getAlarmTimeoutID() != -1) {
			alarmManager.cancelAlarm(item.getAlarmTimeoutID());
			item.setAlarmTimeoutID(-1);
		}
		item.resetSnoozeCount();
		if (item.getAlarmRepeatMask() == CtAlarmClockSettingItem.ALARM_REPEAT_MASK_NONE) {
			item.setEnabled(false);
		} else {
			item.setTriggerTime(item.calculateNextTriggerTime());
		}
		m_settings.updateAlarm(item);
		giveNotification(CtAlarmClockAppEvents.REFRESH_ALARM_LIST, null);
	}
}
