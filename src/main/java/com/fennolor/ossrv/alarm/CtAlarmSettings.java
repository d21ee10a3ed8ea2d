package com.fennolor.ossrv.alarm;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;

/*
 * Class responsible for storing alarm settings in a database. Persistence
 * methods:
 *				o	addAlarmSetting(CtAlarmSettingItem)
 * 				o	CtAlarmSettingItem getAlarmSetting(alarmID)
 *				o	removeAlarmSetting(alarmID)		
 */
public class CtAlarmSettings {
	/** Friendly TAG */
	private static final String TAG = "CtAlarmSettings";
	
	/**
	 * Every method opens the adapter, makes one call and closes it again.
	 */
	private CtAlarmSettingsDBAdapter m_dBAdapter = null;
	
	Context m_context = null;
	
	/* Constructor */
	public CtAlarmSettings (Context context) {
		m_context = context.getApplicationContext();
		m_dBAdapter = new CtAlarmSettingsDBAdapter(m_context);
	}

	/*
	 * Write alarm to a persistent database
	 */
	public int addAlarmSetting (CtAlarmSettingItem alarmItem) {
		int alarmID = 0;
		// Returns 0 when the insert throws a database exception.
		try {
			m_dBAdapter.open ();
			alarmID = m_dBAdapter.insertAlarm(alarmItem);
			m_dBAdapter.close();
		} catch (SQLiteException sqlExcp ) {
			CtUtilityLogger.e(TAG, sqlExcp.getMessage());
		} catch (SQLException excp) {
			CtUtilityLogger.e(TAG, excp.getMessage());
		}
		return alarmID;
	}
	
	/*
	 * get alarm using alarm ID
	 */
	public CtAlarmSettingItem getAlarmSetting (int alarmID) {
		CtAlarmSettingItem alarmItem = null;
		// Stays null when no item matches or the lookup throws.
		try {
			m_dBAdapter.open ();
			alarmItem = m_dBAdapter.getAlarmItem(alarmID);
			m_dBAdapter.close();
		} catch (SQLiteException sqlExcp ) {
			CtUtilityLogger.e(TAG, sqlExcp.getMessage());
		} catch (SQLException excp) {
			CtUtilityLogger.e(TAG, excp.getMessage());
		}
		
		return alarmItem;
	}
	
	/*
	 * Returns all alarm settings
	 */
	public ArrayList<CtAlarmSettingItem> getAllAlarmSetting() {
		
		// Returns null on a database exception rather than an empty list.
		try {
			m_dBAdapter.open ();
			ArrayList<CtAlarmSettingItem> allAlarmItem = m_dBAdapter.getAllAlarmItem();
			m_dBAdapter.close();
			return allAlarmItem;
		} catch (SQLiteException sqlExcp ) {
			CtUtilityLogger.e(TAG, sqlExcp.getMessage());
		} catch (SQLException excp) {
			CtUtilityLogger.e(TAG, excp.getMessage());
		}
		return null;
	}
	
	/*
	 * Finds the alarm setting with given alarm ID and removes it from the setting
	 */
	public boolean removeAlarmSetting (int alarmID) {
		// Stays false when the removal throws.
		boolean itemRemoved = false;
		
		try {
			m_dBAdapter.open ();
			itemRemoved = m_dBAdapter.removeAlarm(alarmID);
			m_dBAdapter.close();
		} catch (SQLiteException sqlExcp ) {
			CtUtilityLogger.e(TAG, sqlExcp.getMessage());
		} catch (SQLException excp) {
			CtUtilityLogger.e(TAG, excp.getMessage());
		}
		
		return itemRemoved;
	}
	
	/*
	 * Returns the current number of items in the alarm settings
	 */
	public int getNumAlarmSettings () {
		// A database exception gives 0, the same as an empty table.
		int numSettings = 0;
		try {
			m_dBAdapter.open ();
			numSettings = m_dBAdapter.getNumAlarmItem();
			m_dBAdapter.close();
		} catch (SQLiteException sqlExcp ) {
			CtUtilityLogger.e(TAG, sqlExcp.getMessage());
		} catch (SQLException excp) {
			CtUtilityLogger.e(TAG, excp.getMessage());
		}
		return numSettings;
	}
}
