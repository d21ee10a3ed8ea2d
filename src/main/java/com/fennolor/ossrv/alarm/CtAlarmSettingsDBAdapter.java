/*
 * Stores alarm settings in one SQLite table and converts its rows to and from CtAlarmSettingItem
 * objects. Callers must call open() before any read or write, because every data method uses the
 * db field that open() assigns, and each open() should be matched by a close(). Writes pass
 * through getContentValueFromItem, which maps an item to columns, and reads pass through
 * getItemFromCursor, which rebuilds an item from the cursor's current row. The nested open helper
 * creates the table on first use and drops and recreates it when the version changes.
 */
package com.fennolor.ossrv.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;

public class CtAlarmSettingsDBAdapter {

	private static final String TAG = "CtAlarmSettingsDBAdapter";

	//DB fields
	public static final String KEY_ID = "alarmId";
	public static final String KEY_TRIGGER_TIME = "triggerTime";
	public static final String KEY_INTENT = "intent";	
	public static final String KEY_TYPE = "type";
	public static final String KEY_INTERVAL = "interval";
	public static final String KEY_WAKEUP_ON_TRIGGER = "wakeupOnTrigger";	
	public static final String KEY_RESCHEDULE_ON_REBOOT = "rescheduleOnReboot";

	//DB Info
	private static final String DATABASE_NAME = "CtAlarmSettings.db";
	private static final String DATABASE_TABLE = "alarmSettings";
	/**
	 * Raising this number makes onUpgrade run, which drops the table and discards every stored
	 * alarm.
	 */
	private static final int DATABASE_VERSION = 1;
	
	/**
	 * Counts open() calls not yet matched by close(). For example, two opens give 2, the first
	 * close leaves 1 with db still open, and the second brings it to 0 and closes db.
	 */
	private int mCount = 0;

	//Context
	private final Context context;

	//instance for db helper and db storage
	private CtAlarmSettingsDBOpenHelper dbHelper;
	private SQLiteDatabase db;

	public CtAlarmSettingsDBAdapter(Context _context) 
	{
		this.context = _context;
		dbHelper = new CtAlarmSettingsDBOpenHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public void close() 
	{
		if (--mCount == 0)
		{
			db.close();
		}
	}

	public void open() throws SQLiteException 
	{
		mCount++;
		try 
		{
			// SQLiteOpenHelper hands back its cached database while it is open, so repeated opens
			// share one handle.
			db = dbHelper.getWritableDatabase();
		} 
		catch (SQLiteException ex) 
		{
			// Falls back to a read-only handle when a writable one cannot be obtained.
			db = dbHelper.getReadableDatabase();
		}
	}
	
	public int insertAlarm(CtAlarmSettingItem item)
	{
		ContentValues newAlarmValues = getContentValueFromItem(item);

		// Because alarmId is the integer primary key, the row id returned by insert is the new
		// alarm's ID, or -1 if the insert failed.
		return (int) db.insert(DATABASE_TABLE, null, newAlarmValues);
	}

	public boolean removeAlarm(int alarmID) 
	{
		// True only when at least one row matched the ID and was deleted.
		return db.delete(DATABASE_TABLE, KEY_ID + "=" + alarmID, null) > 0;
	}
	
	public boolean updateAlarm(int alarmID, CtAlarmSettingItem item)
	{
		ContentValues newAlarmValues = getContentValueFromItem(item);
		// The ID column is absent from the values, so the row keeps its ID and only the other
		// fields are replaced.
		return db.update(DATABASE_TABLE, newAlarmValues, KEY_ID + "=" + alarmID, null) > 0;
	}
	
	private ContentValues getContentValueFromItem(CtAlarmSettingItem item)
	{
		ContentValues newAlarmValues = new ContentValues();
		newAlarmValues.put(KEY_TRIGGER_TIME, item.getTriggerTime());
		newAlarmValues.put(KEY_INTENT, item.getIntent());
		newAlarmValues.put(KEY_TYPE, item.getType());
		newAlarmValues.put(KEY_INTERVAL, item.getInterval());
		// Booleans are stored as 1 or 0. getItemFromCursor reads exactly 1 back as true.
		newAlarmValues.put(KEY_WAKEUP_ON_TRIGGER, item.isWakeupOnTrigger() ? 1 : 0);
		newAlarmValues.put(KEY_RESCHEDULE_ON_REBOOT, item.isRescheduleOnReboot() ? 1 : 0);
		
		return newAlarmValues;
	}

	private Cursor getAllAlarmItemCursor()
	{
		return db.query(DATABASE_TABLE, new String[]{KEY_ID,
				KEY_TRIGGER_TIME,
				KEY_INTENT,
				KEY_TYPE,
				KEY_INTERVAL,
				KEY_WAKEUP_ON_TRIGGER,
				KEY_RESCHEDULE_ON_REBOOT},
				null, 
				null, 
				null, 
				null, 
				KEY_ID + " DESC");
	}
	
	private Cursor setCursorToAlarmItem(int alarmID) 
	{
		Cursor result = db.query(true, DATABASE_TABLE, new String[]{KEY_ID,
				KEY_TRIGGER_TIME,				
				KEY_INTENT,
				KEY_TYPE,
				KEY_INTERVAL,
				KEY_WAKEUP_ON_TRIGGER,
				KEY_RESCHEDULE_ON_REBOOT},
				KEY_ID + "=" + alarmID, 
				null,
				null, 
				null, 
				KEY_ID + " DESC", 
				null);
		// On a miss the cursor is closed here and null is returned. On a hit the caller receives
		// it positioned on the first row and must close it.
		if ((result.getCount() == 0) || !result.moveToFirst()) 
		{
			CtUtilityLogger.w(TAG, "No alarm item found for row: " + alarmID);
			result.close();
			result = null;
		}
		return result;
	}
	
	public int getNumAlarmItem()
	{
		Cursor alarmItemCursor = getAllAlarmItemCursor();

		int numItem = 0;

		if (alarmItemCursor != null)
		{		
			numItem = alarmItemCursor.getCount();
			alarmItemCursor.close();
		}

		return numItem;
	}
	
	public CtAlarmSettingItem getAlarmItem(int alarmID)
	{
		CtAlarmSettingItem result = null;

		Cursor cursor = setCursorToAlarmItem(alarmID);

		if (cursor != null)
		{
			result = getItemFromCursor(cursor);
			cursor.close();
		}

		return result;
	}
	
	public ArrayList<CtAlarmSettingItem> getAllAlarmItem() 
	{
		Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ID,
				KEY_TRIGGER_TIME,
				KEY_INTENT,
				KEY_TYPE,
				KEY_INTERVAL,
				KEY_WAKEUP_ON_TRIGGER,
				KEY_RESCHEDULE_ON_REBOOT},
				null, 
				null, 
				null, 
				null, 
				KEY_ID + " DESC");


		ArrayList<CtAlarmSettingItem> mySet = new ArrayList<CtAlarmSettingItem>();

		// An empty table skips the loop, so the caller gets an empty list rather than null. Rows
		// arrive with the highest ID first.
		if (cursor.getCount() != 0)
		{
			if (cursor.moveToFirst())
			{
				do 
				{
					mySet.add(getItemFromCursor(cursor));
				} while(cursor.moveToNext());
			}
		}
		cursor.close();

		return mySet;
	}

	private CtAlarmSettingItem getItemFromCursor(Cursor cursor)
	{
		int alarmID = cursor.getInt(
				cursor.getColumnIndex(KEY_ID));

		long triggerAtTimeRTC = cursor.getLong(
				cursor.getColumnIndex(KEY_TRIGGER_TIME));

		String alarmIntent = cursor.getString(
				cursor.getColumnIndex(KEY_INTENT));

		int type = cursor.getInt(
				cursor.getColumnIndex(KEY_TYPE));

		long interval = cursor.getLong(
				cursor.getColumnIndex(KEY_INTERVAL));

		// Any stored value other than 1, including 0, reads back as false.
		boolean wakeupOnTrigger = (cursor.getInt(
				cursor.getColumnIndex(KEY_WAKEUP_ON_TRIGGER)) == 1) ? true : false;

		boolean rescheduleOnReboot = (cursor.getInt(
				cursor.getColumnIndex(KEY_RESCHEDULE_ON_REBOOT)) == 1) ? true : false;

		CtAlarmSettingItem result = new CtAlarmSettingItem(alarmID,
				triggerAtTimeRTC,
				alarmIntent,
				type,
				interval,
				wakeupOnTrigger,
				rescheduleOnReboot);

		return result;
	}

	private static class CtAlarmSettingsDBOpenHelper extends SQLiteOpenHelper 
	{
		/**
		 * Only the intent column rejects null, so an item with a null intent cannot be inserted.
		 */
		private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + " (" +
			KEY_ID + " integer primary key, " +
			KEY_TRIGGER_TIME + " long, " +
			KEY_INTENT + " text not null, " +
			KEY_TYPE + " integer, " +
			KEY_INTERVAL + " long, " +
			KEY_WAKEUP_ON_TRIGGER + " integer, " +			
			KEY_RESCHEDULE_ON_REBOOT + " integer" +
			");";

		public CtAlarmSettingsDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
		{
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			_db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) 
		{
			CtUtilityLogger.w(TAG, "Upgrading from version " + _oldVersion + " to " +
					_newVersion + ", which will destroy all old data");
			// Drops the table and rebuilds it empty instead of migrating rows, so an upgrade loses
			// all saved alarms.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(_db);
		}
	}
}
