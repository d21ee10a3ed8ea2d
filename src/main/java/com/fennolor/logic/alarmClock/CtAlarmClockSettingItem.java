/*
 * Holds the settings and runtime state of one alarm: time of day, a weekday repeat bitmask, mode
 * bits, volume, tone, ring duration, snooze limits and counters, and the IDs of its associated
 * entries. calculateNextTriggerTime turns the hour, minute and repeat mask into epoch milliseconds
 * by moving forward one day at a time until it reaches a day whose bit is in the mask. It does not
 * store that result; the trigger time is kept separately through setTriggerTime. Items are passed
 * between components as a Parcelable, and the Parcel constructor must read fields in exactly the
 * order writeToParcel writes them. The public constructor asks the CtAlarmClockAppLogic singleton
 * for the default tone type and path, so that singleton must be usable before an item is built
 * that way.
 */
package com.fennolor.logic.alarmClock;

import android.os.Parcel;
import android.os.Parcelable;

import com.fennolor.lib.utility.CtUtilitySystemCheck;
import com.fennolor.lib.utility.CtUtilityTime;

import java.util.Calendar;

public class CtAlarmClockSettingItem implements Parcelable
{

	public static final String PARCEL_NAME = "com.fennolor.logic.alarmClock.parcel.CtAlarmClockSettingItem";

	/**
	 * Each entry is a combination of the mode mask bits: local only (1), BT only (2), or both (3).
	 */
	private static final int[] ALARM_MODE_SETTING = { CtAlarmClockSettingItem.ALARM_MODE_MASK_LOCAL, CtAlarmClockSettingItem.ALARM_MODE_MASK_BT,
			CtAlarmClockSettingItem.ALARM_MODE_MASK_LOCAL | CtAlarmClockSettingItem.ALARM_MODE_MASK_BT };
	/**
	 * Same as ALARM_MODE_SETTING but without the combined value 3; getSupportedAlarmModes returns
	 * it when either platform check passes.
	 */
	private static final int[] ALARM_MODE_SETTING_ZII = { CtAlarmClockSettingItem.ALARM_MODE_MASK_LOCAL, CtAlarmClockSettingItem.ALARM_MODE_MASK_BT };
	public static final int[] ALARM_REPEAT_SETTING = { CtAlarmClockSettingItem.ALARM_REPEAT_MODE_NONE, CtAlarmClockSettingItem.ALARM_REPEAT_MODE_DAILY, CtAlarmClockSettingItem.ALARM_REPEAT_MODE_CUSTOM };
	public static final int[] ALARM_DURATION_SETTING = { 5, 10, 15, 30, 60 };
	public static final int[] ALARM_SNOOZE_DURATION_SETTING = { 5, 10, 15, 30 };
	/**
	 * The last entry, -1, equals ALARM_SNOOZE_MAXCOUNT_NO_LIMIT.
	 */
	public static final int[] ALARM_SNOOZE_MAXCOUNT_SETTING = { 1, 2, 3, -1 };
	public static final int ALARM_MODE_MASK_LOCAL = 0x01;
	public static final int ALARM_MODE_MASK_BT = 0x02;

	public static final int ALARM_VOLUME_MAX = 100;
	public static final byte ALARM_REPEAT_MASK_NONE = 0;
	/**
	 * One bit per weekday, from Monday at bit 0 to Sunday at bit 6, so all seven fit in a byte
	 * below the sign bit; DAILY (0x7F) is all seven set.
	 */
	public static final byte ALARM_REPEAT_MASK_MONDAY = 1 << 0;
	public static final byte ALARM_REPEAT_MASK_TUESDAY = 1 << 1;
	public static final byte ALARM_REPEAT_MASK_WEDNESDAY = 1 << 2;
	public static final byte ALARM_REPEAT_MASK_THURSDAY = 1 << 3;
	public static final byte ALARM_REPEAT_MASK_FRIDAY = 1 << 4;
	public static final byte ALARM_REPEAT_MASK_SATURDAY = 1 << 5;
	public static final byte ALARM_REPEAT_MASK_SUNDAY = 1 << 6;
	public static final byte ALARM_REPEAT_MASK_DAILY = (byte) 0x7F;
	/**
	 * 0x01 | 0x02 | 0x04 | 0x08 | 0x10 = 0x1F.
	 */
	public static final byte ALARM_REPEAT_MASK_WEEKDAY = ((((ALARM_REPEAT_MASK_MONDAY | ALARM_REPEAT_MASK_TUESDAY) | ALARM_REPEAT_MASK_WEDNESDAY) | ALARM_REPEAT_MASK_THURSDAY) | ALARM_REPEAT_MASK_FRIDAY);
	/**
	 * 0x20 | 0x40 = 0x60.
	 */
	public static final byte ALARM_REPEAT_MASK_WEEKEND = ((ALARM_REPEAT_MASK_SATURDAY | ALARM_REPEAT_MASK_SUNDAY));
	/**
	 * Repeat modes are selectors and are separate from the day masks; nothing in this class
	 * converts a mode into a mask.
	 */
	public static final int ALARM_REPEAT_MODE_NONE = 0;
	public static final int ALARM_REPEAT_MODE_DAILY = 1;
	public static final int ALARM_REPEAT_MODE_WEEKDAY = 2;
	public static final int ALARM_REPEAT_MODE_WEEKEND = 3;
	public static final int ALARM_REPEAT_MODE_CUSTOM = 4;
	public static final int ALARM_SNOOZE_MAXCOUNT_NO_LIMIT = -1;

	// Alarm Type
	public static final int ALARM_TYPE_RINGTONE = 0;
	public static final int ALARM_TYPE_MUSIC = 1;
	public static final int ALARM_TYPE_ALARMTONE = 2;

	public static final int ALARM_NAME_MAX_CH_COUNT = 30;

	private boolean m_isEnabled = false;
	/**
	 * Starts at -1 and changes only through setID or when read from a parcel.
	 */
	private int m_alarmSettingID = -1;
	private String m_alarmName = null;
	/**
	 * A value of 0 is shown as "None" by toString.
	 */
	private long m_triggerTime = 0;
	private long m_lastTriggerTime = 0;
	private int m_alarmTimeHr = 0;
	private int m_alarmTimeMin = 0;
	private int m_associatedAlarmID = -1;
	/**
	 * NONE makes calculateNextTriggerTime skip the day search and use the first time returned by
	 * getNextTimeAt.
	 */
	private byte m_alarmRepeatMask = CtAlarmClockSettingItem.ALARM_REPEAT_MASK_NONE;
	/**
	 * Holds ALARM_MODE_MASK_* bits and may hold both.
	 */
	private int m_alarmMode = ALARM_MODE_MASK_LOCAL;
	private int m_alarmVolume = 50;
	private String m_BTDevName = null;
	private String m_BTDevMacAdd = null;
	private int m_associatedBtWakeID = -1;
	private int m_alarmDurationMinutes = 15;
	private String m_alarmTone = null;
	private int m_alarmType = ALARM_TYPE_RINGTONE;

	private boolean m_snoozeEnabled = false;
	private int m_snoozeDurationMinutes = 5;
	private int m_snoozeMaxCount = ALARM_SNOOZE_MAXCOUNT_NO_LIMIT;
	/**
	 * Raised by increaseSnoozeCount and cleared by resetSnoozeCount or setSnoozeCount.
	 */
	private int m_snoozeCount = 0;
	private int m_associatedSnoozeID = -1;
	private int m_alarmTimeoutTriggerID = -1;

	/**
	 * Any field not passed in keeps its default: the ID stays -1, the mode is local, the volume is
	 * 50 and snooze is off.
	 */
	public CtAlarmClockSettingItem(
		String name
		, boolean isEnabled
		, int timeHr
		, int timeMin
		, int associatedAlarmID
		, byte repeatMask)
	{
		m_alarmName = name;
		m_isEnabled = isEnabled;
		m_alarmTimeHr = timeHr;
		m_alarmTimeMin = timeMin;
		m_associatedAlarmID = associatedAlarmID;
		m_alarmRepeatMask = repeatMask;
		
		// The singleton is queried on every construction, which makes it a precondition for this
		// constructor.
		m_alarmType = CtAlarmClockAppLogic.instance().getDefaultRingtoneType();
		m_alarmTone = CtAlarmClockAppLogic.instance().getDefaultRingtoneFilePath();
	}

	public boolean isEnabled()
	{
		return m_isEnabled;
	}

	public void setEnabled(boolean state)
	{
		m_isEnabled = state;
	}

	public int getID()
	{
		return m_alarmSettingID;
	}

	public void setID(int ID)
	{
		m_alarmSettingID = ID;
	}

	public String getName()
	{
		return m_alarmName;
	}

	public void setName(String name)
	{
		m_alarmName = name;
	}

	public int getMode()
	{
		return m_alarmMode;
	}

	public void setMode(int mode)
	{
		m_alarmMode = mode;
	}
    
	public String getAssociatedBTDevName()
	{
		// Returns an empty string when no name is set, while the MAC address getter returns the
		// field as it is, which may be null.
		return (m_BTDevName != null) ? m_BTDevName : "";
	}
    
	public void setAssociatedBTDevName(String devName)
	{
		m_BTDevName = devName;
	}
    
	public String getAssociatedBTDevMacAddress()
	{
		return m_BTDevMacAdd;
	}
    
	public void setAssociatedBTDevMacAddress(String devMacAdd)
	{
		m_BTDevMacAdd = devMacAdd;
	}

	public int getVolumeSetting()
	{
		return m_alarmVolume;
	}

	public void setVolumeSetting(int volumeSetting)
	{
		m_alarmVolume = volumeSetting;
	}

	public int getDurationSettingMinutes()
	{
		return m_alarmDurationMinutes;
	}

	public void setDurationSettingMinutes(int durationMinutes)
	{
		m_alarmDurationMinutes = durationMinutes;
	}

	public String getAlarmTone()
	{
		return m_alarmTone;
	}

	public void setAlarmTone(String alarmTone)
	{
		m_alarmTone = alarmTone;
	}

	public int getAlarmType()
	{
		return m_alarmType;
	}

	public void setAlarmType(int alarmType)
	{
		m_alarmType = alarmType;
	}

	public boolean isSnoozeEnabled()
	{
		return m_snoozeEnabled;
	}

	public void setSnoozeEnabled(boolean state)
	{
		m_snoozeEnabled = state;
	}

	public int getSnoozeDurationMinutes()
	{
		return m_snoozeDurationMinutes;
	}

	public void setSnoozeDurationMinutes(int durationMinutes)
	{
		m_snoozeDurationMinutes = durationMinutes;
	}

	public int getSnoozeMaxCount()
	{
		return m_snoozeMaxCount;
	}

	public void setSnoozeMaxCount(int maxCount)
	{
		m_snoozeMaxCount = maxCount;
	}

	public int getSnoozeCount()
	{
		return m_snoozeCount;
	}

	public void setSnoozeCount(int snoozeCount)
	{
		m_snoozeCount = snoozeCount;
	}

	public void increaseSnoozeCount()
	{
		// No upper bound is applied here, so the count can go past m_snoozeMaxCount.
		m_snoozeCount++;
	}

	public void resetSnoozeCount()
	{
		m_snoozeCount = 0;
	}

	public int getAlarmTimeHr()
	{
		return m_alarmTimeHr;
	}

	/**
	 * Expects a 24-hour value; no range check is made.
	 */
	public void setAlarmTimeHR(int timeHr24Fmt)
	{
		m_alarmTimeHr = timeHr24Fmt;
	}

	public int getAlarmTimeMin()
	{
		return m_alarmTimeMin;
	}

	public void setAlarmTimeMin(int timeMin)
	{
		m_alarmTimeMin = timeMin;
	}

	public int getAssociatedAlarmID()
	{
		return m_associatedAlarmID;
	}

	public void setAssociatedAlarmID(int alarmID)
	{
		m_associatedAlarmID = alarmID;
	}

	public int getAssociatedSnoozeID()
	{
		return m_associatedSnoozeID;
	}

	public void setAssociatedSnoozeID(int snoozeID)
	{
		m_associatedSnoozeID = snoozeID;
	}

	public int getAssociatedBtWakeID()
	{
		return m_associatedBtWakeID;
	}

	public void setAssociatedBtWakeID(int BtWakeID)
	{
		m_associatedBtWakeID = BtWakeID;
	}

	public byte getAlarmRepeatMask()
	{
		return m_alarmRepeatMask;
	}

	public void setAlarmRepeatMask(byte repeatMask)
	{
		m_alarmRepeatMask = repeatMask;
	}

	/**
	 * Starts from the Calendar that CtUtilityTime.getNextTimeAt gives for the stored hour and
	 * minute. With a repeat mask it then checks that day's bit. Example: the mask is WEEKEND
	 * (0x60) and the start falls on a Wednesday (0x04). 0x04 & 0x60 = 0, so one day is added;
	 * Thursday (0x08) and Friday (0x10) also give 0. Saturday (0x20) matches, after three days
	 * have been added. The loop ends only if the mask holds at least one of the seven day bits
	 * 0x01–0x40.
	 */
	public long calculateNextTriggerTime()
	{
		Calendar alarmCal = CtUtilityTime.getNextTimeAt(m_alarmTimeHr, m_alarmTimeMin);
		if (m_alarmRepeatMask != ALARM_REPEAT_MASK_NONE)
		{
			boolean isAlarmDay = false;
			do
			{
				int dayOfWeek = alarmCal.get(Calendar.DAY_OF_WEEK);
				if ((getRepeatMaskFromDayOfWeek(dayOfWeek) & m_alarmRepeatMask) != 0)
				{
					isAlarmDay = true;
				}
				else
				{
					// Adding to DAY_OF_MONTH rolls over into the next month or year and leaves the
					// hour and minute fields unchanged.
					alarmCal.add(Calendar.DAY_OF_MONTH, 1);
				}
			} while (!isAlarmDay);
		}
		return alarmCal.getTimeInMillis();
	}
	
	public void setTriggerTime(long triggerTime)
	{
		m_triggerTime = triggerTime;
	}
	
	public long getTriggerTime()
	{
		// A disabled item reports 0 but keeps its stored time, so that time comes back when the
		// item is enabled again.
		return m_isEnabled ? m_triggerTime : 0L;
	}
	
	public void setLastTriggerTime(long triggerTime)
	{
		m_lastTriggerTime = triggerTime;
	}
	
	public long getLastTriggerTime()
	{
		return m_lastTriggerTime;
	}
	
	
	public void setAlarmTimeoutID(int alarmID)
	{
		m_alarmTimeoutTriggerID = alarmID;
	}
	
	public int getAlarmTimeoutID()
	{
		return m_alarmTimeoutTriggerID;
	}

	public static int[] getSupportedAlarmModes()
	{
		// Returns the static array itself, not a copy.
		if (CtUtilitySystemCheck.isZiiO() || CtUtilitySystemCheck.isCreativeAndroid())
			return ALARM_MODE_SETTING_ZII;
		else
			return ALARM_MODE_SETTING;
	}

	/**
	 * This function returns the repeat mask 
	 * according to the given parameters. This 
	 * function is static and can be called outside
	 * this class.
	 * 
	 * @param repeatMonday
	 * 			Whether the repeat mask shall contains repeat day on Monday
	 * @param repeatTuesday
	 * 			Whether the repeat mask shall contains repeat day on Tuesday
	 * @param repeatWednesday
	 * 			Whether the repeat mask shall contains repeat day on Wednesday
	 * @param repeatThursday
	 * 			Whether the repeat mask shall contains repeat day on Thursday
	 * @param repeatFriday
	 * 			Whether the repeat mask shall contains repeat day on Friday
	 * @param repeatSaturday
	 * 			Whether the repeat mask shall contains repeat day on Saturday
	 * @param repeatSunday
	 * 			Whether the repeat mask shall contains repeat day on Sunday
	 * @return
	 * 			Returns the corresponding mask according to the 7 parameters
	 */
	public static byte getRepeatMask(
		boolean repeatMonday
		, boolean repeatTuesday
		, boolean repeatWednesday
		, boolean repeatThursday
		, boolean repeatFriday
		, boolean repeatSaturday
		, boolean repeatSunday)
	{
		// The compound |= narrows each int result back to byte, which is lossless because all day
		// bits lie below 0x80. Example: Monday, Wednesday and Sunday give 0x01 | 0x04 | 0x40 =
		// 0x45.
		byte repeatMask = 0;

		repeatMask |= (repeatMonday ? ALARM_REPEAT_MASK_MONDAY : 0);
		repeatMask |= (repeatTuesday ? ALARM_REPEAT_MASK_TUESDAY : 0);
		repeatMask |= (repeatWednesday ? ALARM_REPEAT_MASK_WEDNESDAY : 0);
		repeatMask |= (repeatThursday ? ALARM_REPEAT_MASK_THURSDAY : 0);
		repeatMask |= (repeatFriday ? ALARM_REPEAT_MASK_FRIDAY : 0);
		repeatMask |= (repeatSaturday ? ALARM_REPEAT_MASK_SATURDAY : 0);
		repeatMask |= (repeatSunday ? ALARM_REPEAT_MASK_SUNDAY : 0);

		return repeatMask;
	}

	public static byte getRepeatMaskFromDayOfWeek(
		int dayOfWeek)
	{
		byte resultRepeatMask = 0x00;
		// Calendar numbers the days from SUNDAY = 1 to SATURDAY = 7, while the masks here start at
		// Monday. Any other value falls through and returns 0x00, which calculateNextTriggerTime
		// treats as not an alarm day.
		switch (dayOfWeek)
		{
			case Calendar.MONDAY:
			{
				resultRepeatMask = ALARM_REPEAT_MASK_MONDAY;
			}
				break;

			case Calendar.TUESDAY:
			{
				resultRepeatMask = ALARM_REPEAT_MASK_TUESDAY;
			}
				break;

			case Calendar.WEDNESDAY:
			{
				resultRepeatMask = ALARM_REPEAT_MASK_WEDNESDAY;
			}
				break;

			case Calendar.THURSDAY:
			{
				resultRepeatMask = ALARM_REPEAT_MASK_THURSDAY;
			}
				break;

			case Calendar.FRIDAY:
			{
				resultRepeatMask = ALARM_REPEAT_MASK_FRIDAY;
			}
				break;

			case Calendar.SATURDAY:
			{
				resultRepeatMask = ALARM_REPEAT_MASK_SATURDAY;
			}
				break;

			case Calendar.SUNDAY:
			{
				resultRepeatMask = ALARM_REPEAT_MASK_SUNDAY;
			}
				break;
		}
		return resultRepeatMask;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Prints m_triggerTime directly rather than through getTriggerTime, so a disabled item
		// still shows its stored time; a zero time is printed as a word instead of a date.
		return "isEnabled " + m_isEnabled + "\n"
				+ "alarmID " + m_alarmSettingID + "\n"
				+ "name " + m_alarmName + "\n"
				+ "time " + m_alarmTimeHr + ":" + m_alarmTimeMin + "\n"
				+ "associated alarm ID " + m_associatedAlarmID + "\n"
				+ "repeatMask " + m_alarmRepeatMask + "\n"
				+ "alarmMode " + m_alarmMode + "\n"
				+ "alarmVolume " + m_alarmVolume + "\n"
				+ "BT dev name " + m_BTDevName + "\n"
				+ "BT dev Mac Addr " + m_BTDevMacAdd + "\n"
				+ "associated BT ID " + m_associatedBtWakeID + "\n"
				+ "alarmDurationMinutes " + m_alarmDurationMinutes + "\n"
				+ "alarmTone " + m_alarmTone + "\n"
				+ "alarmType " + m_alarmType + "\n"
				+ "SnoozeEnabled " + m_snoozeEnabled + "\n"
				+ "SnoozeDurationMinutes " + m_snoozeDurationMinutes + "\n"
				+ "SnoozeMaxCount " + m_snoozeMaxCount + "\n"
				+ "SnoozeCount " + m_snoozeCount + "\n"
				+ "Associated Snooze ID " + m_associatedSnoozeID + "\n"
				+ "Last Triggered " + (m_lastTriggerTime == 0 ? "Never" : CtUtilityTime.getDateTimeString(CtUtilityTime.getTimeAt(m_lastTriggerTime))) + "\n"
				+ "Trigger Time " + (m_triggerTime == 0 ? "None" : CtUtilityTime.getDateTimeString(CtUtilityTime.getTimeAt(m_triggerTime)));
	}

	/**
	 * Constructor take in a parcel as argument, so that the object is assigned with the
	 * original value.
	 * 
	 * @param in
	 * 			in is the parcel containing the data of an object.
	 */
	private CtAlarmClockSettingItem(Parcel in)
	{
		// Booleans travel as ints, and any value other than 1 reads back as false. Adding,
		// removing or reordering a field here needs the same change in writeToParcel.
		m_isEnabled = in.readInt() == 1;
		m_alarmSettingID = in.readInt();
		m_alarmName = in.readString();
		m_alarmTimeHr = in.readInt();
		m_alarmTimeMin = in.readInt();
		m_triggerTime = in.readLong();
		m_lastTriggerTime = in.readLong();
		m_associatedAlarmID = in.readInt();
		// The repeat mask is the only field carried as a single byte, matching writeByte on the
		// write side.
		m_alarmRepeatMask = in.readByte();
		m_alarmMode = in.readInt();
		m_alarmVolume = in.readInt();
		m_BTDevName = in.readString();
		m_BTDevMacAdd = in.readString();
		m_associatedBtWakeID = in.readInt();
		m_alarmDurationMinutes = in.readInt();
		m_alarmTone = in.readString();
		m_alarmType = in.readInt();
		m_snoozeEnabled = in.readInt() == 1;
		m_snoozeDurationMinutes = in.readInt();
		m_snoozeMaxCount = in.readInt();
		m_snoozeCount = in.readInt();
		m_associatedSnoozeID = in.readInt();
		m_alarmTimeoutTriggerID = in.readInt();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents()
	{
		// 0 because no file descriptors are written.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// Fields are written in the order the Parcel constructor reads them; the two booleans are
		// written as 1 or 0.
		out.writeInt(m_isEnabled ? 1 : 0);
		out.writeInt(m_alarmSettingID);
		out.writeString(m_alarmName);
		out.writeInt(m_alarmTimeHr);
		out.writeInt(m_alarmTimeMin);
		out.writeLong(m_triggerTime);
		out.writeLong(m_lastTriggerTime);
		out.writeInt(m_associatedAlarmID);
		out.writeByte(m_alarmRepeatMask);
		out.writeInt(m_alarmMode);
		out.writeInt(m_alarmVolume);
		out.writeString(m_BTDevName);
		out.writeString(m_BTDevMacAdd);
		out.writeInt(m_associatedBtWakeID);
		out.writeInt(m_alarmDurationMinutes);
		out.writeString(m_alarmTone);
		out.writeInt(m_alarmType);
		out.writeInt(m_snoozeEnabled ? 1 : 0);
		out.writeInt(m_snoozeDurationMinutes);
		out.writeInt(m_snoozeMaxCount);
		out.writeInt(m_snoozeCount);
		out.writeInt(m_associatedSnoozeID);
		out.writeInt(m_alarmTimeoutTriggerID);
	}

	/**
	 * Rebuilds items through the private Parcel constructor, so unparcelling does not query the
	 * CtAlarmClockAppLogic singleton for defaults.
	 */
	public static final Parcelable.Creator<CtAlarmClockSettingItem> CREATOR = new Parcelable.Creator<CtAlarmClockSettingItem>() {
		@Override
		public CtAlarmClockSettingItem createFromParcel(Parcel in)
		{
			return new CtAlarmClockSettingItem(in);
		}

		@Override
		public CtAlarmClockSettingItem[] newArray(int size)
		{
			// Returns an array of the given size with every slot null, as Parcel expects for typed
			// arrays.
			return new CtAlarmClockSettingItem[size];
		}
	};
}
