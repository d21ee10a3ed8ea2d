/*
 * Wraps an alarm database adapter so callers can add, read, update, remove and count alarm
 * settings, and look up an alarm by any of the trigger IDs stored with it. Every database method
 * opens the adapter, makes one adapter call and closes it again inside a block synchronized on the
 * adapter. Calls from different threads on the same instance therefore don't interleave one call's
 * open with another call's close. SQLite errors are logged and turned into a default result (0,
 * null or false), so callers cannot tell a failed query from an empty one.
 * getNextEnabledAlarmTriggerTime builds on getAllEnabledAlarmSetting to pick the earliest enabled
 * trigger.
 */
package com.fennolor.logic.alarmClock;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;

public class CtAlarmClockSettings
{
	private static final String TAG = "CtAlarmClockSettings";

	/**
	 * Shared by every method and also used as the lock object; it is created once in the
	 * constructor and opened and closed around each call.
	 */
	private CtAlarmClockDBAdapter	m_dBAdapter = null;
	Context 	m_context=null;
	
	public CtAlarmClockSettings(Context context)
	{
		// The application context is kept so the stored reference doesn't tie this object to a
		// shorter-lived activity.
		m_context = context.getApplicationContext();
		
		m_dBAdapter = new CtAlarmClockDBAdapter(m_context);
	}
	
	/**
	 * Returns the new row ID from insertAlarm narrowed to int, or 0 if opening or inserting threw.
	 */
	public int addAlarmSetting(CtAlarmClockSettingItem alarmItem)
	{
		int alarmID = 0;

		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				alarmID = (int)m_dBAdapter.insertAlarm(alarmItem);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		
		return alarmID;
	}
	
	/**
	 * Returns null when the lookup throws; otherwise it returns whatever the adapter gives for
	 * this ID.
	 */
	public CtAlarmClockSettingItem getAlarmSetting(int alarmID)
	{
		CtAlarmClockSettingItem	alarmItem = null;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				alarmItem = m_dBAdapter.getAlarmClockSettingItem(alarmID);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
			
		return alarmItem;
	}
	
	public void updateAlarm(CtAlarmClockSettingItem updateItem)
	{
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				m_dBAdapter.updateAlarm(updateItem);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Resolves an ID that may belong to the alarm itself, its snooze or its Bluetooth wake
	 * trigger. It tries them in that order and stops at the first non-null match, and each attempt
	 * opens the database separately. Timeout IDs are looked up only through
	 * getAssociatedAlarmSettingFromTimeoutID.
	 */
	public CtAlarmClockSettingItem getAssociatedAlarmSetting(int alarmTriggerID)
	{
		CtAlarmClockSettingItem	alarmItem = this.getAssociatedAlarmSettingFromAlarmID(alarmTriggerID);
		
		if (alarmItem == null)
		{
			alarmItem = this.getAssociatedAlarmSettingFromSnoozeID(alarmTriggerID);
		}
		
		if (alarmItem == null)
		{
			alarmItem = this.getAssociatedAlarmSettingFromBtWakeID(alarmTriggerID);
		}
		
		return alarmItem;
	}

	public CtAlarmClockSettingItem getAssociatedAlarmSettingFromAlarmID(int alarmTriggerID)
	{
		CtAlarmClockSettingItem	alarmItem = null;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				alarmItem = m_dBAdapter.getAlarmClockSettingItemThroughTriggerID(alarmTriggerID);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
			
		return alarmItem;
	}

	public CtAlarmClockSettingItem getAssociatedAlarmSettingFromBtWakeID(int alarmTriggerID)
	{
		CtAlarmClockSettingItem	alarmItem = null;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				alarmItem = m_dBAdapter.getAlarmClockSettingItemThroughBtWakeID(alarmTriggerID);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
			
		return alarmItem;
	}

	public CtAlarmClockSettingItem getAssociatedAlarmSettingFromSnoozeID(int alarmTriggerID)
	{
		CtAlarmClockSettingItem	alarmItem = null;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				alarmItem = m_dBAdapter.getAlarmClockSettingItemThroughSnoozeID(alarmTriggerID);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
			
		return alarmItem;
	}

	public CtAlarmClockSettingItem getAssociatedAlarmSettingFromTimeoutID(int alarmTriggerID)
	{
		CtAlarmClockSettingItem	alarmItem = null;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				alarmItem = m_dBAdapter.getAlarmClockSettingItemThroughTimeoutID(alarmTriggerID);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
			
		return alarmItem;
	}
	
	public ArrayList<CtAlarmClockSettingItem> getAllAlarmSetting()
	{
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				// The finally closes the adapter even on the return path, before control leaves
				// the synchronized block.
				try {
					ArrayList<CtAlarmClockSettingItem> alarmItems = m_dBAdapter.getAllAlarmItem();
					return alarmItems;
				} finally {
					m_dBAdapter.close();
				}
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}

		// Reached only when opening or reading threw, so a null result means an error rather than
		// an empty table.
		return null;
	}

	public ArrayList<CtAlarmClockSettingItem> getAllEnabledAlarmSetting()
	{
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				ArrayList<CtAlarmClockSettingItem> alarmItems = m_dBAdapter.getAllEnabledAlarmItem();
				m_dBAdapter.close();
				return alarmItems;
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}

		return null;
	}

	/**
	 * Returns the smallest trigger time among enabled alarms, or 0 when there are none or the read
	 * failed. Example: with times 900, 400, 700, the first item sets 900 (nextTriggerTime was 0),
	 * the second lowers it to 400, and 700 is skipped, so 400 is returned.
	 */
	public long getNextEnabledAlarmTriggerTime()
	{
		long nextTriggerTime = 0;
		
		// Get All enabled alarms.
		ArrayList<CtAlarmClockSettingItem> settings = this.getAllEnabledAlarmSetting();
		
		// If no alarms are found in the array or null is returned, then return 0
		if (settings != null) {
			// Loop through the settings and find the settings with the earliest time.
			for(CtAlarmClockSettingItem item: settings) {
				// If nextTriggerTime is initialized to 0
				// || if the current item's time is less than nextTriggerTime
				if(nextTriggerTime == 0 || item.getTriggerTime() < nextTriggerTime) {
					// Assign it to the item
					nextTriggerTime = item.getTriggerTime();
				}
			}
		}
		
		return nextTriggerTime;
	}

	/**
	 * False when the removal threw; otherwise the adapter's own result.
	 */
	public boolean removeAlarmSetting(int alarmID)
	{
		boolean itemRemoved = false;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				itemRemoved = m_dBAdapter.removeAlarm(alarmID);
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		return itemRemoved;
	}
	
	/**
	 * A count of 0 can mean either an empty table or a failed query.
	 */
	public int getNumAlarmSettings()
	{
		int numSettings = 0;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				numSettings = m_dBAdapter.getNumAlarmItem();
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		
		return numSettings;
	}
	
	public int getNumEnabledAlarmSettings()
	{
		int numSettings = 0;
		
		try {
			synchronized(m_dBAdapter) {
				m_dBAdapter.open();
				numSettings = m_dBAdapter.getNumEnabledAlarmItem();
				m_dBAdapter.close();
			}
		}
		catch(SQLiteException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		catch(SQLException e) {
			CtUtilityLogger.e(TAG, e.getMessage());
		}
		
		return numSettings;
	}

}
