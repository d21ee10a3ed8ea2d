/*
 * Carries one alarm's settings: trigger time in epoch milliseconds, the intent action string, the
 * dispatch type, the repeat interval, the wake and reboot flags, and an ID. CtAlarmManager builds
 * one without an ID and reads it back through the getters when an alarm fires or after a reboot.
 * writeToParcel and the Parcel constructor move the fields across a Parcel in one fixed order.
 * getNextTriggerTime rolls a repeating alarm forward past the current time.
 */
package com.fennolor.ossrv.alarm;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennolor.lib.utility.CtUtilityTime;

import java.util.Calendar;

public class CtAlarmSettingItem implements Parcelable {
	
	/**
	 * Stays -1 when built by the six-argument constructor; only the seven-argument constructor and
	 * the Parcel constructor set a real ID.
	 */
	int m_alarmID = -1;
	long m_triggerAtTimeRTC;
	String m_alarmIntent;
	int m_type;
	/**
	 * Zero marks a one-shot alarm; any other value is the repeat period in milliseconds.
	 */
	long m_interval;
	boolean m_wakeupOnTrigger;
	boolean m_rescheduleOnReboot;
	
	public CtAlarmSettingItem (long triggerAtTimeRTC,
								String alarmIntent,
								int type,
								long interval,
								boolean wakeupOnTrigger,
								boolean rescheduleOnReboot ) {
		m_triggerAtTimeRTC = triggerAtTimeRTC;
		m_alarmIntent = alarmIntent;
		m_type = type;
		m_interval = interval;
		m_wakeupOnTrigger = wakeupOnTrigger;
		m_rescheduleOnReboot = rescheduleOnReboot;
	}
	
	
/*
* Parcelable methods
*/

	public static final String PARCEL_NAME = "com.fennolor.logic.alarmClock.parcel.CtAlarmSettingItem";

	public static final Parcelable.Creator<CtAlarmSettingItem> CREATOR
    	= new Parcelable.Creator<CtAlarmSettingItem>() {
			
        @Override
        public CtAlarmSettingItem createFromParcel(Parcel in) {
            return new CtAlarmSettingItem(in);
        }
        
        @Override
        public CtAlarmSettingItem[] newArray(int size) {
            return new CtAlarmSettingItem[size];
        }
	};
	

	private CtAlarmSettingItem (Parcel in) {
		// Must read fields in exactly the order writeToParcel writes them, or every later field is
		// misread; a flag is true only when it reads back as 1.
		m_alarmID =  in.readInt();
		m_triggerAtTimeRTC = in.readLong();
		m_alarmIntent =  in.readString();
		m_type =  in.readInt();
		m_interval =  in.readLong();
		m_wakeupOnTrigger =  (in.readInt() == 1);
		m_rescheduleOnReboot =  (in.readInt() == 1);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(m_alarmID);
		out.writeLong(m_triggerAtTimeRTC);
		out.writeString(m_alarmIntent);
		out.writeInt(m_type);
		out.writeLong(m_interval);
		out.writeInt((m_wakeupOnTrigger ? 1 : 0));
		out.writeInt((m_rescheduleOnReboot ? 1 : 0));
	}
	
	public int getAlarmID () {
		return m_alarmID;
	}

	public long getTriggerTime () {
		return m_triggerAtTimeRTC;
	}

	public String getIntent () {
		return m_alarmIntent;
	}

	public int getType () {
		return m_type;
	}

	public long getInterval () {
		return m_interval;
	}

	public boolean isWakeupOnTrigger () {
		return m_wakeupOnTrigger;
	}

	public boolean isRescheduleOnReboot () {
		return m_rescheduleOnReboot;
	}
	
	/*
	 * returns the next schedule time for this alarm item. may be in the past if
	 * no rescheduling is required or the next time to be triggered, for a
	 * recurring event
	 */
	public long getNextTriggerTime () {
		long triggerTime;
		
		if (m_interval != 0) {
			//Next trigger time has to be in the future
			Calendar cal = CtUtilityTime.getCurrentTime();
			long currentTime = cal.getTimeInMillis();
			triggerTime = m_triggerAtTimeRTC;
			// Adds whole intervals until the time passes now, so the result is strictly later than
			// now: trigger 1000, interval 300 and now 1600 give 1300, then 1600 (not yet later),
			// then 1900.
			while (triggerTime <= currentTime) {
				triggerTime = triggerTime + m_interval;
			}
		} else {
			//Same as the set time/next trigger time
			triggerTime = m_triggerAtTimeRTC;
		}
		return triggerTime;
	}
	
	public CtAlarmSettingItem (final int alarmID,
			final long triggerAtTimeRTC,
			final String alarmIntent,
			final int type,
			final long interval,
			final boolean wakeupOnTrigger,
			final boolean rescheduleOnReboot) {
		
			// Reuses the six-field constructor, then replaces the default -1 ID.
			this (triggerAtTimeRTC,
				alarmIntent,
				type,
				interval,
				wakeupOnTrigger,
				rescheduleOnReboot);
			
			m_alarmID = alarmID;
	}
	
	
	@Override
	public String toString() {
		return "(" + String.valueOf(m_alarmID) + ") Time " + 
		CtUtilityTime.getDateTimeString(CtUtilityTime.getTimeAt(m_triggerAtTimeRTC)) + " " +
		m_alarmIntent + " Type " + 
		String.valueOf(m_type) + " Interval " +
		m_interval + " Wake On Trigger " +
		String.valueOf(m_wakeupOnTrigger) + " Reschedule on Reboot " +
		String.valueOf (m_rescheduleOnReboot);
	}
}
