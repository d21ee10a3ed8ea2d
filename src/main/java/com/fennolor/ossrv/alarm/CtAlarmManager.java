package com.fennolor.ossrv.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.fennolor.lib.utility.CtUtilityIntent;
import com.fennolor.lib.utility.CtUtilityLogger;
import com.fennolor.lib.utility.CtUtilityTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observable;

/**
 * Singleton that records each alarm in CtAlarmSettings and schedules it with the system
 * AlarmManager. init must run before any other method is used.
 */
public class CtAlarmManager extends Observable {
	/** Friendly TAG */
	private static final String TAG = "CtAlarmManager";

	public static final String ACTION_ALARM_TRIGGERED = "com.fennolor.ossrv.alarm.intent.ACTION_ALARM_TRIGGERED";
	/**
	 * Created lazily under the class lock in instance().
	 */
	private static CtAlarmManager s_alarmManager = null;
	
	/** General alarm extra and parameters for the intent */
	public static final String EXTRA_ALARM_ID = "com.fennolor.ossrv.alarm.intent.EXTRA_ALARM_ID";
	public static final String EXTRA_ALARM_TRIGGER_TIME = "com.fennolor.ossrv.alarm.intent.EXTRA_ALARM_TRIGGER_TIME";
	public static final String ACTION_BOOT_COMPLETED = "com.fennolor.ossrv.alarm.intent.ACTION_BOOT_COMPLETED";
	
	/** Alarm Types */
	public static final int ALARM_TYPE_BROADCAST = 0;
	public static final int ALARM_TYPE_SERVICE = 1;
	public static final int ALARM_TYPE_ACTIVITY = 2;
	
	private AlarmManager m_alarmManager = null;
	private Context m_context ;
	private CtAlarmSettings m_alarmSettings = null;
	/**
	 * Guards init so that later calls keep the first context and settings store.
	 */
	boolean m_init = false;
	
	/** Singleton constructor */	
	private CtAlarmManager () {
		CtUtilityLogger.v(TAG, "create CtAlarmManager");
	}
	
	/** Singleton instance */	
	public synchronized static CtAlarmManager instance() {
		if (s_alarmManager == null) {
			s_alarmManager = new CtAlarmManager();
		}
		return s_alarmManager;
	}
	
	/* Second level initialization to get initialized  once only */
	public void init (Context context) {
		if (!m_init) {
			// The application context is kept so the singleton does not hold on to a caller's
			// activity or service.
			m_context = context.getApplicationContext();
			
			m_alarmManager = (AlarmManager)m_context.getSystemService(Context.ALARM_SERVICE);
			m_alarmSettings = new CtAlarmSettings(m_context);
			m_init = true;
		}
	}

	/**
	 * The alarm is stored first, so its database ID can become the PendingIntent request code.
	 * Returns that ID. An interval of 0 means a one-off alarm, and triggerAtTimeRTC is wall-clock
	 * milliseconds.
	 */
	public int addAlarm (long triggerAtTimeRTC,
										String alarmIntent,
										int type,
										long interval,
										boolean wakeupOnTrigger,
										boolean rescheduleOnReboot) {		
		
		Calendar alarmCal = CtUtilityTime.getTimeAt(triggerAtTimeRTC);
		CtUtilityLogger.v (TAG, "addAlarm at " + CtUtilityTime.getDateTimeString(alarmCal) + " Interval " + interval );
		
		CtAlarmSettingItem alarmItem = new CtAlarmSettingItem (
				triggerAtTimeRTC,
				alarmIntent,
				type,
				interval,
				wakeupOnTrigger,
				rescheduleOnReboot);

		int alarmID = m_alarmSettings.addAlarmSetting(alarmItem);

		addAlarmInternal (alarmID,
				triggerAtTimeRTC,
				interval,
				wakeupOnTrigger);
		
		return alarmID;
	}
	
	/**
	 * Schedules with the system only, without touching the database, so it serves both new alarms
	 * and stored ones re-armed after boot.
	 */
	private void addAlarmInternal (int alarmID,
									long triggerAtTimeRTC,
									long interval,
									boolean wakeupOnTrigger) {
		
		Calendar alarmCal = CtUtilityTime.getTimeAt(triggerAtTimeRTC);
		CtUtilityLogger.v (TAG, "addAlarmInternal at " + CtUtilityTime.getDateTimeString(alarmCal) + " Interval " + interval );
		
		PendingIntent myPendingIntent = generateAlarmIntent(alarmID);
		
		int typeAlarm;
		
		// RTC_WAKEUP wakes the device at trigger time, while RTC waits until the device is next
		// awake.
		if (wakeupOnTrigger) {
			typeAlarm = AlarmManager.RTC_WAKEUP;
		} else {
			typeAlarm = AlarmManager.RTC;
		}
		
		// Zero means a one-off alarm; any other value repeats every interval milliseconds.
		if (interval == 0) {
			m_alarmManager.set(typeAlarm, triggerAtTimeRTC, myPendingIntent);
		} else {
			m_alarmManager.setRepeating(typeAlarm, triggerAtTimeRTC, interval, myPendingIntent);
		}
	}
	
	/**
	 * Returns false, and cancels nothing with the system, when no setting exists for the ID.
	 */
	public boolean cancelAlarm (final int alarmID) {		
				
		CtUtilityLogger.v (TAG, "cancelAlarm " + String.valueOf(alarmID));
		boolean success = false;
		CtAlarmSettingItem alarmItem = m_alarmSettings.getAlarmSetting(alarmID);
		
		if (alarmItem != null) {
			success = m_alarmSettings.removeAlarmSetting(alarmID);
			// Rebuilding the PendingIntent with the same request code and intent lets AlarmManager
			// match the one scheduled earlier.
			m_alarmManager.cancel(generateAlarmIntent(alarmID));
		}
		
		return success;
	}

	/*
	 * Generate an alarm intent, uses the alarm ID to be used for the request code
	 * so we can match up alarm triggers with the requesting intent.
	 */
	private PendingIntent generateAlarmIntent (int alarmID) {
		Intent myIntent = new Intent(CtUtilityIntent.getAppSpecificIntent(m_context, ACTION_ALARM_TRIGGERED));
		myIntent.setPackage(m_context.getPackageName());
		myIntent.putExtra(EXTRA_ALARM_ID, alarmID);
		// The alarm ID is the request code, so each alarm gets its own PendingIntent. Extras alone
		// would not tell them apart, because PendingIntent matching ignores extras.
		PendingIntent myPendingIntent = PendingIntent.getBroadcast(m_context, alarmID, myIntent, 0);
		
		return myPendingIntent;
	}
	
	/*
	 * Returns the total number of alarms
	 */
	public int getNumAlarms () {
		ArrayList<CtAlarmSettingItem> alarmItems = m_alarmSettings.getAllAlarmSetting();
		return alarmItems.size();
	}
	
	/*
	 * Returns the list of alarm
	 */
	public ArrayList<CtAlarmSettingItem> getAllAlarmSetting() {
		return m_alarmSettings.getAllAlarmSetting();
	}
	
	/*
	 * Function to be called when an alarm has triggered
	 */
	public void alarmTriggered (int alarmID) {
		//Get the alarm item information and broadcast an intent
		CtUtilityLogger.v(TAG, "alarmTriggered - alarmID : " + String.valueOf(alarmID));
		// An ID with no stored setting does nothing.
		CtAlarmSettingItem alarmItem = m_alarmSettings.getAlarmSetting (alarmID);
		if (alarmItem != null) {
			// The stored intent string becomes the action. The trigger time sent is the stored
			// one, not the current time.
			Intent myIntent = new Intent (alarmItem.getIntent());
			myIntent.setPackage(m_context.getPackageName());
			myIntent.putExtra (EXTRA_ALARM_ID, alarmID);
			myIntent.putExtra (EXTRA_ALARM_TRIGGER_TIME, alarmItem.getTriggerTime());
			
			/*
			 * Lets wake up the device for a few seconds - so we execute instructions after
			 * this function. This is important because the execution of the following statement
			 * should have turned the CPU on. As the broadcast is now an asychronous calls, so the
			 * CPU should still be awake for the period to execute the broadcast.
			 */
			PowerManager pm = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);
			PowerManager.WakeLock wakeupLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
					CtUtilityIntent.getAppSpecificIntent(m_context, "CtAlarmManager.WakeLock"));
			wakeupLock.acquire();
			
			//Lets execute the alarm action. At this point CPU should still be awake
			wakeupLock.release();
			
			// Types other than the three constants are dropped without dispatch. A failure to
			// start an activity is logged, not thrown.
			switch (alarmItem.getType()) {
				case ALARM_TYPE_BROADCAST:
					m_context.sendBroadcast(myIntent);
					break;
				case ALARM_TYPE_SERVICE:
					m_context.startService(myIntent);
					break;
				case ALARM_TYPE_ACTIVITY:
					try {
						// NEW_TASK is needed to start an activity from an application context.
						myIntent.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						m_context.startActivity(myIntent);
					} catch (Exception excp) {
						CtUtilityLogger.e(TAG, excp.getMessage());
					}
					break;
				default:
					break;
			}
			
			// One-off alarms are deleted after dispatch, and repeating ones stay so that a reboot
			// can re-arm them.
			if (alarmItem.getInterval() == 0) {
				//Remove alarm from setting if the alarm was a once off event.
				m_alarmSettings.removeAlarmSetting(alarmID);
			}
		}
	}

	/*
	 * Reschedule the alarms marked to be rescheduled on reboot. Those whose
	 * trigger time has already passed are triggered once instead, and a repeating
	 * one is scheduled again from its next trigger time. Alarms not
	 * marked to be rescheduled on reboot are removed.
	 */
	public void reschedulePendingAlarms () {
		
		 long currTime = System.currentTimeMillis();
		 ArrayList<CtAlarmSettingItem> alarmItems = m_alarmSettings.getAllAlarmSetting();
		 if (alarmItems.size() > 0) {
			 for (CtAlarmSettingItem item : alarmItems) {
				 if (item.isRescheduleOnReboot()) {
					 //Schedule
					 if (currTime > item.getTriggerTime()) {
						 //Trigger once
						 alarmTriggered(item.getAlarmID());
						 // Example: stored trigger 1000, interval 300, now 1700 gives 1000 + (700
						 // / 300 + 1) * 300 = 1900, the first slot after now. A past one-off alarm
						 // is removed by alarmTriggered instead.
						 if (item.getInterval() != 0) {
							 //A repeating alarm goes on from its next trigger time after now
							 addAlarmInternal (item.getAlarmID(),
									 item.getTriggerTime() + ((currTime - item.getTriggerTime()) / item.getInterval() + 1) * item.getInterval(),
									 item.getInterval(),
									 item.isWakeupOnTrigger());
						 }
					 } else {
						 // Alarms still in the future keep their stored trigger time, whether they
						 // repeat or not.
						 addAlarmInternal (item.getAlarmID(),
								 item.getTriggerTime(),
								 item.getInterval(),
								 item.isWakeupOnTrigger());
					 }
				 } else {
					 //Just remove it
					 m_alarmSettings.removeAlarmSetting(item.getAlarmID());
				 }
			 }
		 }
		
	}
}
