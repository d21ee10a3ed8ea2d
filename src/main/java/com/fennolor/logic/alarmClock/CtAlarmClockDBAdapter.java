/*
 * Stores alarm clock settings in one SQLite table and converts rows to and from setting items. The
 * constructor only builds the open helper, and open() must run before any public query or write,
 * because those methods use the db field that open() assigns. open() and close() keep a count, and
 * only the last close() closes the helper. Writes map an item to ContentValues; reads position a
 * cursor on a row and rebuild an item field by field. Lookups by alarm, trigger, snooze, BT wake
 * or timeout ID return null when no row matches. Lists come back newest ID first.
 */
package com.fennolor.logic.alarmClock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;

class CtAlarmClockDBAdapter
{
	private static final String TAG = "CtAlarmClockDBAdapter";
	
	/**
	 * Column names shared by the create statement, the ContentValues mapping, the query projection
	 * and the cursor reads; renaming or adding a column means changing all four in step.
	 */
	private static final String KEY_ID = "alarmSettingId";
	private static final String KEY_ENABLED = "alarmEnabled";
	private static final String KEY_NAME = "alarmName";
	private static final String KEY_MODE = "alarmMode";

	private static final String KEY_BTDEV_MAC_ADDR = "btDevMacAddr";
	private static final String KEY_BTDEV_NAME = "btDevName";
	
	private static final String KEY_BT_WAKE_ID = "btWakeID";
	
	private static final String KEY_VOLUME = "alarmVolume";
	private static final String KEY_DURATION = "alarmDuration";
	private static final String KEY_TONE = "alarmTone";
	private static final String KEY_ALARM_TYPE = "alarmType";
	
	private static final String KEY_SNOOZE_ID = "snoozeID";
	private static final String KEY_SNOOZE_ENABLED = "snoozeEnabled";
	private static final String KEY_SNOOZE_DURATION = "snoozeDuration";
	private static final String KEY_SNOOZE_MAX = "snoozeMaxCount";
	private static final String KEY_SNOOZE_COUNT = "snoozeCount";
	
	private static final String KEY_TIME_HR = "timeHr";
	private static final String KEY_TIME_MIN = "timeMin";
	private static final String KEY_REPEAT_MASK = "repeatMask";
	private static final String KEY_TRIGGER_ID = "triggerID";
	private static final String KEY_LAST_TRIGGER = "lastTriggered";
	private static final String KEY_TRIGGER_TIME = "triggerTime";
	private static final String KEY_TIMEOUT_ID = "timeoutID";
	
    private static final String DATABASE_NAME = "CtAlarmClockSetting.db";
    private static final String DATABASE_TABLE = "alarmClockSetting";
    /**
     * Schema versions passed to the helper; onUpgrade keeps existing rows only for the step from 5
     * to 6, and any other version change drops the table.
     */
    private static final int DATABASE_VERSION_1_02 = 5;
    private static final int DATABASE_VERSION_1_04 = 6;
    private static final int DATABASE_VERSION = DATABASE_VERSION_1_04;
    
    /**
     * Projection used by every query here; getItemFromCursor finds columns by name, so each column
     * it reads must appear in this list or getColumnIndex returns -1.
     */
    private static final String m_settingEntries[] = {
	    	KEY_ID,
	    	KEY_ENABLED,
	    	KEY_NAME,
	    	KEY_MODE,
	    	KEY_BTDEV_MAC_ADDR,
	    	KEY_BTDEV_NAME,
	    	KEY_BT_WAKE_ID,
	    	KEY_VOLUME,
	    	KEY_DURATION,
	    	KEY_TONE,
	    	KEY_ALARM_TYPE,
	    	
	    	KEY_SNOOZE_ID,
	    	KEY_SNOOZE_ENABLED,
	    	KEY_SNOOZE_DURATION,
	    	KEY_SNOOZE_MAX,
	    	KEY_SNOOZE_COUNT,
	    	
	    	KEY_TIME_HR,
	    	KEY_TIME_MIN,
	    	KEY_TRIGGER_ID,
	    	KEY_REPEAT_MASK,
	    	KEY_LAST_TRIGGER,
	    	KEY_TRIGGER_TIME,
	    	KEY_TIMEOUT_ID
    };
    
    private final Context context;
    
    private CtAlarmClockDBOpenHelper dbHelper;
    /**
     * Assigned only by open(); every public method that reads or writes uses this handle, so
     * calling them before open() meets a null field.
     */
    private SQLiteDatabase db;
    
    /**
     * Number of open() calls not yet matched by close(); the helper is closed only when this drops
     * back to zero.
     */
    private int mCount = 0;
    
    public CtAlarmClockDBAdapter(Context _context)
    {
        this.context = _context;
        dbHelper = new CtAlarmClockDBOpenHelper(context, DATABASE_NAME, 
                                    null, DATABASE_VERSION);
    }

    /**
     * Creates the table on first use and migrates it when the stored version differs from
     * DATABASE_VERSION.
     */
    private static class CtAlarmClockDBOpenHelper extends SQLiteOpenHelper
    {
        public CtAlarmClockDBOpenHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        // Called when no database exists in disk and the helper class needs
        // to create a new one. 
        @Override
        public void onCreate(SQLiteDatabase _db) 
        {
        	// KEY_ID is an integer primary key, so SQLite assigns it on insert when no value is
        	// given, which insertAlarm relies on.
        	String DATABASE_CREATE = "create table alarmClockSetting (" + 
								    	KEY_ID + " integer primary key, " +
								    	KEY_ENABLED + " integer, " +
								    	KEY_NAME + " text, " +
								    	KEY_MODE + " integer, " +
								    	KEY_BTDEV_MAC_ADDR + " text, " +
								    	KEY_BT_WAKE_ID + " integer, " +
								    	KEY_VOLUME + " integer, " +
								    	KEY_DURATION + " integer, " +
								    	KEY_TONE + " String, " + 
								    	KEY_ALARM_TYPE + " integer," +
								    	
								    	KEY_SNOOZE_ENABLED + " integer, " +
								    	KEY_SNOOZE_ID + " integer, " +
								    	KEY_SNOOZE_DURATION + " integer, " +
								    	KEY_SNOOZE_MAX + " integer, " +
								    	KEY_SNOOZE_COUNT + " integer," +
								    	
								    	KEY_TIME_HR + " integer, " +
								    	KEY_TIME_MIN + " integer, " +
								    	KEY_TRIGGER_ID + " integer, " +
								    	KEY_REPEAT_MASK + " integer, " +
								    	KEY_LAST_TRIGGER + " long, " +
								    	KEY_BTDEV_NAME + " text, " +
								    	KEY_TRIGGER_TIME + " long, " +
								    	KEY_TIMEOUT_ID + " integer);";

        	_db.execSQL(DATABASE_CREATE);
        }

        // Called when there is a database version mismatch meaning that
        // the version of the database on disk needs to be upgraded to 
        // the current version.
        @Override
        public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) 
        {
            // Upgrading from 1.02 to 1.04 keeps the data; any other upgrade destroys all data.
        	CtUtilityLogger.w(TAG, "Upgrading from version " + oldVersion + " to " + newVersion);
        	
        	// Only this exact pair keeps data; a jump from an older version, or from 5 to any
        	// later one, falls to the destructive branch below.
        	if (oldVersion == DATABASE_VERSION_1_02 && newVersion == DATABASE_VERSION_1_04)
        	{
        		//Enabled alarms with snooze disabled get a snooze duration of 15 minutes
        		CtUtilityLogger.w(TAG, "Update snooze setting");
        		
	        	// Uses the handle passed in rather than the adapter's db field, because the
	        	// upgrade runs while the helper is still opening and that field belongs to an
	        	// adapter instance.
	        	Cursor c = getAllEnabledAlarmClockSettingItemCursor(_db);
	        	// An empty table skips the loop, and the cursor is still closed below.
	        	if (c.getCount() != 0 && c.moveToFirst())
	        	{
		        	for (;;) 
		        	{
		        		CtAlarmClockSettingItem item = getItemFromCursor(c);
		        		if (item.isSnoozeEnabled() == false)
		        		{
		        			item.setSnoozeDurationMinutes(15);
		        			// Writes the changed item back through the same upgrade handle,
		        			// matching the row by its alarmSettingId.
		        			staticUpdateAlarm(_db, item);
		        		}
		        		if (!c.moveToNext()) break;
		        	}
	        	}
	        	c.close();
        	}
        	else
        	{
	        	CtUtilityLogger.w(TAG, "Destroy all old data");
	            
		        // Dropping before onCreate lets the create statement run without clashing with an
		        // existing table of the same name.
		        _db.execSQL("DROP TABLE IF EXISTS alarmClockSetting");
		        onCreate(_db);
        	}
        }
    }
    //---opens the database---
    public void open() throws SQLiteException 
    {
    	// Counted before the open attempt, so each open() must be paired with exactly one close().
    	mCount++;
        try 
        {
            db = dbHelper.getWritableDatabase();
	
        } catch (SQLiteException ex) 
        {
            // When a writable handle cannot be obtained, a read-only one is used instead, so later
            // inserts, updates and deletes through db can fail.
            db = dbHelper.getReadableDatabase();
        }
    }
    
    //---closes the database---    
    public void close() 
    {
    	// Decrementing first means a close() with no matching open() drives the count negative,
    	// and then zero is never reached again.
    	mCount--;
    	
    	if (mCount == 0)
    		dbHelper.close();
    }
    
    //---inserts an alarm into the database---
    
    public long insertAlarm(CtAlarmClockSettingItem item) 
    {
        // The mapping leaves out KEY_ID, so the new row gets a fresh ID chosen by SQLite.
        ContentValues newValues = getContentValueFromItem(item);
        // Returns the new row ID, or -1 when the insert fails.
        return db.insert(DATABASE_TABLE, null, newValues);
    }
     
    //---deletes a particular alarm---
    public boolean removeAlarm(int alarmID) 
    {
        // True when at least one row with this ID was deleted; an unknown ID gives false.
        return db.delete(DATABASE_TABLE, KEY_ID + 
        		"=" + alarmID, null) > 0;
    }  
    
    //---updates an alarm---
    public boolean updateAlarm(CtAlarmClockSettingItem item)
    {
    	return staticUpdateAlarm(db, item);
    }
    
    /**
     * Static so that onUpgrade can call it with the helper's handle before any adapter has opened
     * the database.
     */
    private static boolean staticUpdateAlarm(SQLiteDatabase _db, CtAlarmClockSettingItem item)
    {
        ContentValues newValues = getContentValueFromItem(item);
        // Every column except the ID is overwritten from the item, and the row is chosen by
        // item.getID(); an item whose ID was never set from a row matches nothing and returns
        // false.
        return _db.update(DATABASE_TABLE, newValues, KEY_ID + 
                "=" + item.getID(), null) > 0;
    }
    
    /**
     * Boolean flags are stored as 1 or 0, which is what the enabled query and getItemFromCursor
     * compare against.
     */
    private static ContentValues getContentValueFromItem(CtAlarmClockSettingItem item)
    {
        ContentValues newValues = new ContentValues();     
        
        newValues.put(KEY_ENABLED, (item.isEnabled() == true)? 1 : 0);
        newValues.put(KEY_NAME, item.getName());
        newValues.put(KEY_MODE, item.getMode());
        newValues.put(KEY_BTDEV_MAC_ADDR, item.getAssociatedBTDevMacAddress());
        newValues.put(KEY_BTDEV_NAME, item.getAssociatedBTDevName());
        newValues.put(KEY_BT_WAKE_ID, item.getAssociatedBtWakeID());
        newValues.put(KEY_VOLUME, item.getVolumeSetting());
        newValues.put(KEY_DURATION, item.getDurationSettingMinutes());
        newValues.put(KEY_TONE, item.getAlarmTone());
        newValues.put(KEY_ALARM_TYPE, item.getAlarmType());
        
        newValues.put(KEY_SNOOZE_ID, item.getAssociatedSnoozeID());
        newValues.put(KEY_SNOOZE_ENABLED, (item.isSnoozeEnabled() == true)? 1: 0);
        newValues.put(KEY_SNOOZE_DURATION, item.getSnoozeDurationMinutes());
        newValues.put(KEY_SNOOZE_MAX, item.getSnoozeMaxCount());
        newValues.put(KEY_SNOOZE_COUNT, item.getSnoozeCount());
        
        newValues.put(KEY_TIME_HR, item.getAlarmTimeHr());
        newValues.put(KEY_TIME_MIN, item.getAlarmTimeMin());
        newValues.put(KEY_TRIGGER_ID, item.getAssociatedAlarmID());
        newValues.put(KEY_REPEAT_MASK, item.getAlarmRepeatMask());
        newValues.put(KEY_LAST_TRIGGER, item.getLastTriggerTime());
        newValues.put(KEY_TRIGGER_TIME, item.getTriggerTime());
        newValues.put(KEY_TIMEOUT_ID, item.getAlarmTimeoutID());
        		
        return newValues;
    }
    
    private static Cursor getAllAlarmClockSettingItemCursor(SQLiteDatabase _db)
    {
        // No filter, ordered by descending ID, so the highest ID comes first in every list built
        // from this cursor.
        return _db.query(DATABASE_TABLE, m_settingEntries, null, null, null, null, KEY_ID+" DESC");
    }
    
    private static Cursor getAllEnabledAlarmClockSettingItemCursor(SQLiteDatabase _db)
    {
        Cursor cnt;
        // Matches only rows whose enabled column holds exactly 1, as written by
        // getContentValueFromItem.
        cnt = _db.query(DATABASE_TABLE, m_settingEntries, KEY_ENABLED + "=1",
                null, null, null, KEY_ID+" DESC");
        return cnt;
    }
    
    private static Cursor setCursorToAlarmClockSettingItem(SQLiteDatabase _db, int alarmId) 
    {
    	// On success the cursor is returned already moved to its first row; on no match it is
    	// closed here and null is returned, so callers only check for null.
    	Cursor cursor = _db.query(true, DATABASE_TABLE, m_settingEntries, 
                   KEY_ID + "=" + alarmId, null,
                   null, null, KEY_ID+" DESC", null);
        
        if ((cursor.getCount() == 0) || (cursor.moveToFirst() == false)) 
        {
        	CtUtilityLogger.w(TAG, "No alarm clock setting item found for alarm ID: " + alarmId);
        	cursor.close();
        	cursor = null;
        } 
        return cursor;
    }
    
    private static Cursor setCursorToAlarmClockSettingItemThroughTriggerID(SQLiteDatabase _db, int triggerId)
    {
    	// Trigger IDs are not unique in the schema; when several rows share one, the descending
    	// order puts the highest alarmSettingId first, so rows 3 and 9 both with trigger 7 yield
    	// row 9.
    	Cursor cursor = _db.query(true, DATABASE_TABLE, m_settingEntries,
    			KEY_TRIGGER_ID + "=" + triggerId, null,
    			null, null, KEY_ID+" DESC", null);
    	
    	if ((cursor.getCount() == 0) || (cursor.moveToFirst() == false)) 
        {
    		CtUtilityLogger.w(TAG, "No alarm clock setting item found for trigger ID: " + triggerId);
        	cursor.close();
        	cursor = null;
        } 
    	return cursor;
    }
    
    private static Cursor setCursorToAlarmClockSettingItemThroughSnoozeID(SQLiteDatabase _db, int snoozeId)
    {
    	// Same first-row and null rule as the trigger lookup, keyed on the snooze column.
    	Cursor cursor = _db.query(true, DATABASE_TABLE, m_settingEntries,
    			KEY_SNOOZE_ID + "=" + snoozeId, null,
    			null, null, KEY_ID+" DESC", null);
    	
    	if ((cursor.getCount() == 0) || (cursor.moveToFirst() == false)) 
        {
    		CtUtilityLogger.w(TAG, "No alarm clock setting item found for snooze ID: " + snoozeId);
        	cursor.close();
        	cursor = null;
        } 
    	return cursor;
    }
    
    private static Cursor setCursorToAlarmClockSettingItemThroughBtWakeID(SQLiteDatabase _db, int btWakeId)
    {
    	// Same first-row and null rule as the trigger lookup, keyed on the BT wake column.
    	Cursor cursor = _db.query(true, DATABASE_TABLE, m_settingEntries, 
                  KEY_BT_WAKE_ID + "=" + btWakeId, null,
                  null, null, KEY_ID+" DESC", null);
       
	    if ((cursor.getCount() == 0) || (cursor.moveToFirst() == false)) 
	    {
	    	CtUtilityLogger.w(TAG, "No alarm clock setting item found for BT Wake ID: " + btWakeId);
	    	cursor.close();
	    	cursor = null;
	    } 
	    return cursor;
    }
    
    private static Cursor setCursorToAlarmClockSettingItemThroughTimeoutID(SQLiteDatabase _db, int timeoutId)
    {
    	// Same first-row and null rule as the trigger lookup, keyed on the timeout column.
    	Cursor cursor = _db.query(true, DATABASE_TABLE, m_settingEntries,
    			KEY_TIMEOUT_ID + "=" + timeoutId, null,
    			null, null, KEY_ID+" DESC", null);
    	
    	if ((cursor.getCount() == 0) || (cursor.moveToFirst() == false)) 
        {
    		CtUtilityLogger.w(TAG, "No alarm clock setting item found for timeout ID: " + timeoutId);
        	cursor.close();
        	cursor = null;
        } 
    	return cursor;
    }
    
    /**
     * Returns null when no row has this ID; otherwise a new item built from the row, with the
     * cursor closed before returning.
     */
    public CtAlarmClockSettingItem getAlarmClockSettingItem(int alarmId)
    {
    	Cursor cursor = setCursorToAlarmClockSettingItem(db, alarmId);
    	
        CtAlarmClockSettingItem item = null;
        
        if (cursor != null)
        {
        	item = getItemFromCursor(cursor);
        	    	
        	// Make sure we close the cursor to prevent memory leaks.
        	cursor.close();
        }

 	    return item;
    }
    
    /**
     * Only the first matching row is read, so when several alarms share this trigger ID the one
     * with the highest alarmSettingId is returned.
     */
    public CtAlarmClockSettingItem getAlarmClockSettingItemThroughTriggerID(int alarmTriggerId)
    {
    	Cursor cursor = setCursorToAlarmClockSettingItemThroughTriggerID(db, alarmTriggerId);
    	
    	CtAlarmClockSettingItem item = null;
        
        if (cursor != null)
        {
        	item = getItemFromCursor(cursor);
        	cursor.close();
        }
    	return item;
    }
    
    public CtAlarmClockSettingItem getAlarmClockSettingItemThroughSnoozeID(int alarmSnoozeId)
    {
    	Cursor cursor = setCursorToAlarmClockSettingItemThroughSnoozeID(db, alarmSnoozeId);
    	
    	CtAlarmClockSettingItem item = null;
        
        if (cursor != null)
        {
        	item = getItemFromCursor(cursor);
        	cursor.close();
        }
    	return item;
    }
    
    public CtAlarmClockSettingItem getAlarmClockSettingItemThroughBtWakeID(int btWakeId)
    {
    	Cursor cursor = setCursorToAlarmClockSettingItemThroughBtWakeID(db, btWakeId);
    	
    	CtAlarmClockSettingItem item = null;
        
        if (cursor != null)
        {
        	item = getItemFromCursor(cursor);
        	cursor.close();
        }
    	return item;
    }
    
    public CtAlarmClockSettingItem getAlarmClockSettingItemThroughTimeoutID(int timeoutId)
    {
    	Cursor cursor = setCursorToAlarmClockSettingItemThroughTimeoutID(db, timeoutId);
    	
    	CtAlarmClockSettingItem item = null;
        
        if (cursor != null)
        {
        	item = getItemFromCursor(cursor);
        	cursor.close();
        }
    	return item;
    }
    
    //---retrieves all the alarms---
    public ArrayList<CtAlarmClockSettingItem> getAllAlarmItem()
    {
        // An empty table gives an empty list rather than null; the cursor is closed on both paths.
        Cursor c = getAllAlarmClockSettingItemCursor(db);
        ArrayList<CtAlarmClockSettingItem> mySet = new ArrayList<CtAlarmClockSettingItem>();

        if (c.getCount() != 0)
        {
	        if (c.moveToFirst())
	        {
	            do 
	            {
	            	mySet.add(getItemFromCursor(c));
	            } while (c.moveToNext());
	        }
        }
 
        // Make sure we close the cursor to prevent memory leaks.
        c.close();
        
	    return mySet;
    }
    
    public ArrayList<CtAlarmClockSettingItem> getAllEnabledAlarmItem()
    {
        // Same as getAllAlarmItem, but limited to rows stored with the enabled flag set to 1.
        Cursor c = getAllEnabledAlarmClockSettingItemCursor(db);
        ArrayList<CtAlarmClockSettingItem> mySet = new ArrayList<CtAlarmClockSettingItem>();

        if (c.getCount() != 0)
        {
	        if (c.moveToFirst())
	        {
	            do 
	            {
	            	mySet.add(getItemFromCursor(c));
	            } while (c.moveToNext());
	        }
        }
 
        // Make sure we close the cursor to prevent memory leaks.
        c.close();
        
	    return mySet;
    }
    
    public int getNumAlarmItem()
    {
    	// Counts rows by running the full query and reading its size, so the cost grows with the
    	// table even though no row is read.
    	Cursor c = getAllAlarmClockSettingItemCursor(db);
    	int numItem = 0;
    	
    	if (c != null)
    	{
    		numItem = c.getCount();
    		c.close();
    	}
    	
    	return numItem;
    }
    
    public int getNumEnabledAlarmItem()
    {
    	Cursor c = getAllEnabledAlarmClockSettingItemCursor(db);
    	int numItem = 0;
    	
    	if (c != null)
    	{
    		numItem = c.getCount();
    		c.close();
    	}
    	
    	return numItem;
    }
    
    /**
     * Reads the row the cursor currently points at, so the caller must have moved it onto a valid
     * row first; the cursor is neither moved nor closed here.
     */
    private static CtAlarmClockSettingItem getItemFromCursor(Cursor c)
    {
    	// Any stored value other than 1, including 0 and NULL, which getInt reads as 0, gives a
    	// disabled alarm.
    	boolean isEnabled = (c.getInt(c.getColumnIndex(KEY_ENABLED)) == 1) ? true : false; 
		int timeHr = c.getInt(c.getColumnIndex(KEY_TIME_HR));
		int timeMin = c.getInt(c.getColumnIndex(KEY_TIME_MIN));
		int triggerID = c.getInt(c.getColumnIndex(KEY_TRIGGER_ID));
		// The cast keeps only the low 8 bits of the stored mask, so 127 stays 127 while 300 would
		// become 44.
		byte alarmRepeatMask = (byte)c.getInt(c.getColumnIndex(KEY_REPEAT_MASK));
		String name = c.getString(c.getColumnIndex(KEY_NAME));
		
		// Six fields go through the constructor; the remaining columns, including the row ID, are
		// copied afterwards through setters.
		CtAlarmClockSettingItem item = new CtAlarmClockSettingItem(name, isEnabled, timeHr, timeMin, triggerID, alarmRepeatMask);
		item.setID(c.getInt(c.getColumnIndex(KEY_ID)));
		item.setTriggerTime(c.getLong(c.getColumnIndex(KEY_TRIGGER_TIME)));
		item.setLastTriggerTime(c.getLong(c.getColumnIndex(KEY_LAST_TRIGGER)));
		item.setAlarmTone(c.getString(c.getColumnIndex(KEY_TONE)));
		item.setAlarmType(c.getInt(c.getColumnIndex(KEY_ALARM_TYPE)));
		item.setAssociatedBTDevMacAddress(c.getString(c.getColumnIndex(KEY_BTDEV_MAC_ADDR)));
		item.setAssociatedBTDevName(c.getString(c.getColumnIndex(KEY_BTDEV_NAME)));
		item.setAssociatedBtWakeID(c.getInt(c.getColumnIndex(KEY_BT_WAKE_ID)));
		item.setDurationSettingMinutes(c.getInt(c.getColumnIndex(KEY_DURATION)));
		item.setMode(c.getInt(c.getColumnIndex(KEY_MODE)));
		item.setAssociatedSnoozeID(c.getInt(c.getColumnIndex(KEY_SNOOZE_ID)));
		item.setSnoozeDurationMinutes(c.getInt(c.getColumnIndex(KEY_SNOOZE_DURATION)));
		item.setSnoozeEnabled((c.getInt(c.getColumnIndex(KEY_SNOOZE_ENABLED)) == 1) ? true : false);
		item.setSnoozeCount(c.getInt(c.getColumnIndex(KEY_SNOOZE_COUNT)));
		item.setSnoozeMaxCount(c.getInt(c.getColumnIndex(KEY_SNOOZE_MAX)));
		item.setVolumeSetting(c.getInt(c.getColumnIndex(KEY_VOLUME)));
		item.setAlarmTimeoutID(c.getInt(c.getColumnIndex(KEY_TIMEOUT_ID)));
		
		return item;
    }
}
