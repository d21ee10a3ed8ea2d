package com.fennolor.lib.usereqpresetsMgr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;

public class CtUserEqPresetsDBAdapter
{
	public static final String KEY_ID 			= "presetId";
	public static final String KEY_DEVICEID 	= "deviceId";
	public static final String KEY_NAME 		= "presetName";
	public static final String KEY_PREAMP 		= "preamp";
	public static final String KEY_BAND0 		= "band0";
	public static final String KEY_BAND1 		= "band1";
	public static final String KEY_BAND2 		= "band2";
	public static final String KEY_BAND3 		= "band3";
	public static final String KEY_BAND4 		= "band4";
	public static final String KEY_BAND5 		= "band5";
	public static final String KEY_BAND6 		= "band6";
	public static final String KEY_BAND7 		= "band7";
	public static final String KEY_BAND8 		= "band8";
	public static final String KEY_BAND9 		= "band9";
	
	private static final String DATABASE_NAME 	= "CtUserEqPresets.db";
	private static final String DATABASE_TABLE 	= "userEqPresets";
	/**
	 * Raising this number runs onUpgrade, which deletes every stored preset.
	 */
	private static final int DATABASE_VERSION 	= 1;
	
	// Context of application who uses us.
	private final Context context;
	
	private CtUserEqPresetsDBOpenHelper dbHelper;
	private SQLiteDatabase db;
	
	private int mOpenCount = 0;
	
	/** Public constructor 
	 * Instantiate a new DBAdapter */ 
	public CtUserEqPresetsDBAdapter(Context _context) 
	{ 
		this.context = _context; 
		// Only the helper is created here. No database is opened until open() is called.
		dbHelper = new CtUserEqPresetsDBOpenHelper(context, DATABASE_NAME, 
									null, DATABASE_VERSION);
	}
	
	/** Remove the reference of this database adapter from caller */
	public void close() 
	{
		// Opens and closes are counted, so nested open() calls share one handle. The handle is
		// closed only when every open() has been matched by a close().
		if (--mOpenCount == 0)
		{
			db.close(); 
		}
	}
	
	/** Open the database connection. */
	public void open() throws SQLiteException 
	{
		// The call is counted before the open attempt, so the count includes it even if opening
		// throws.
		mOpenCount ++;
		try 
		{
			db = dbHelper.getWritableDatabase();
		} 
		catch (SQLiteException ex) 
		{
			// If the file cannot be opened for writing, a read-only handle is used instead.
			// Queries still work, but insert, update and delete cannot succeed on it.
			db = dbHelper.getReadableDatabase();
		}
	}
	
	/** Insert a new preset record to database */
	public int insertPreset(CtUserEqPresetItem presetItem) 
	{
		int rowID = -1;
		CtUtilityLogger.i(this.getClass().getName(), "Adding preset");
		
		ContentValues newValues = getContentValueFromPresetItem(presetItem);
		// insert() gives back the new presetId, or -1 if the row could not be added, for example
		// when a NOT NULL column is null. The long is narrowed to int here.
		rowID = (int) db.insert(DATABASE_TABLE, null, newValues);
		
		return rowID;
	}
	
	/** Remove a preset from the database */
	public boolean removePreset(int presetID) 
	{
		CtUtilityLogger.i(this.getClass().getName(), "Deleting preset ID : " + presetID);
		
		// true only if a row with this ID existed and was deleted.
		String where = KEY_ID + "=" + presetID;
		return db.delete(DATABASE_TABLE, where, null) > 0;
	}
	
	/** Update a preset record in the database */
	public boolean updatePreset(int _rowIndex, CtUserEqPresetItem presetItem)
	{
		CtUtilityLogger.i(this.getClass().getName(), "Updating preset ID : " + _rowIndex);
		
		ContentValues newValues = getContentValueFromPresetItem(presetItem);
		// Specify which row to update
		String where = KEY_ID + "=" + _rowIndex;
		// false when no row has this ID. The whole row is overwritten from presetItem.
		return  db.update(DATABASE_TABLE, newValues, where, null) > 0;
	}
	
	/** Convert a Custom EQ record to ContentValues */
	private ContentValues getContentValueFromPresetItem(CtUserEqPresetItem presetItem)
	{
		ContentValues cv = new ContentValues();
		// presetId is never put, so insert lets SQLite assign a new ID and update never changes a
		// row's key.
		cv.put(KEY_DEVICEID, 	presetItem.getDeviceID());
		cv.put(KEY_NAME, 		presetItem.getPresetName());
		cv.put(KEY_PREAMP, 		presetItem.getPreamp());
		cv.put(KEY_BAND0, 		presetItem.getBand0());
		cv.put(KEY_BAND1, 		presetItem.getBand1());
		cv.put(KEY_BAND2, 		presetItem.getBand2());
		cv.put(KEY_BAND3, 		presetItem.getBand3());
		cv.put(KEY_BAND4, 		presetItem.getBand4());
		cv.put(KEY_BAND5, 		presetItem.getBand5());
		cv.put(KEY_BAND6, 		presetItem.getBand6());
		cv.put(KEY_BAND7, 		presetItem.getBand7());
		cv.put(KEY_BAND8, 		presetItem.getBand8());
		cv.put(KEY_BAND9, 		presetItem.getBand9());
		
		return cv;
	}
	
	/**
	 * Get all stored presets cursor.
	 * Return a cursor over all preset records in the DB.
	 */
	private Cursor getAllPresetsCursor() 
	{
		// Newest first: presetId is descending, and SQLite assigns IDs increasingly.
		return db.query(DATABASE_TABLE,
		new String[] {  KEY_ID, KEY_DEVICEID, KEY_NAME, KEY_PREAMP, 
						KEY_BAND0, KEY_BAND1, KEY_BAND2, KEY_BAND3, KEY_BAND4, 
						KEY_BAND5, KEY_BAND6, KEY_BAND7, KEY_BAND8, KEY_BAND9 }, 
		null, null, null, null, KEY_ID + " DESC");
	}
	
	/**
	 * Get all stored presets of matching device ID cursor.
	 * Return a cursor over all preset records of matching device ID in the DB.
	 */
	private Cursor getDevicePresetsCursor(String deviceID) 
	{
		// String.valueOf turns a null deviceID into the text "null", so null finds only rows
		// stored with that literal text. No ORDER BY is given, so row order is unspecified.
		return db.query(true, DATABASE_TABLE,
		new String[] {  KEY_ID, KEY_DEVICEID, KEY_NAME, KEY_PREAMP, 
						KEY_BAND0, KEY_BAND1, KEY_BAND2, KEY_BAND3, KEY_BAND4, 
						KEY_BAND5, KEY_BAND6, KEY_BAND7, KEY_BAND8, KEY_BAND9 }, 
						KEY_DEVICEID + "=?", new String[] { String.valueOf(deviceID) }, null, null, null, null);
	}
	
	
	/**
	 * Get all stored presets of matching device ID and EQ bands cursor.
	 * Return a cursor over all preset records of matching device ID and EQ bands in the DB.
	 */
	private Cursor getDevicePresetsByEqBandsCursor(String deviceID, 
													int preamp, int band0, int band1, int band2, int band3,
													int band4, int band5, int band6, int band7, int band8, int band9) 
	{
		// Only the device ID is bound as an argument. Preamp and band values are written into the
		// SQL as integer literals, and all eleven must equal the stored values. A NULL column
		// never matches.
		return db.query(true, DATABASE_TABLE,
		new String[] {  KEY_ID, KEY_DEVICEID, KEY_NAME, KEY_PREAMP, 
						KEY_BAND0, KEY_BAND1, KEY_BAND2, KEY_BAND3, KEY_BAND4, 
						KEY_BAND5, KEY_BAND6, KEY_BAND7, KEY_BAND8, KEY_BAND9 }, 
						KEY_DEVICEID + "=?" + " AND " +
						KEY_PREAMP + "=" + preamp + " AND " +
						KEY_BAND0 + "=" + band0 + " AND " + KEY_BAND1 + "=" + band1 + " AND " + KEY_BAND2 + "=" + band2 + " AND " +
						KEY_BAND3 + "=" + band3 + " AND " + KEY_BAND4 + "=" + band4 + " AND " + KEY_BAND5 + "=" + band5 + " AND " +
						KEY_BAND6 + "=" + band6 + " AND " + KEY_BAND7 + "=" + band7 + " AND " + KEY_BAND8 + "=" + band8 + " AND " +
						KEY_BAND9 + "=" + band9, new String[] { String.valueOf(deviceID) }, null, null, null, null);
	}
	
	/**
	 * Get a specific Custom EQ preset record.  
	 */
	private Cursor getPresetCursor(int _rowIndex) throws SQLiteException 
	{
		// The ID is an int, so concatenating it can only produce a numeric comparison.
		String where = KEY_ID + "=" + _rowIndex;
		Cursor cursor =  db.query(true, DATABASE_TABLE,
		new String[] {  KEY_ID, KEY_DEVICEID, KEY_NAME, KEY_PREAMP, 
						KEY_BAND0, KEY_BAND1, KEY_BAND2, KEY_BAND3, KEY_BAND4, 
						KEY_BAND5, KEY_BAND6, KEY_BAND7, KEY_BAND8, KEY_BAND9 }, 
		where, null, null, null, KEY_ID + " DESC", null);
	
		// Move to the first result.
		if ((cursor.getCount() == 0) || !cursor.moveToFirst()) 
		{
			CtUtilityLogger.w(this.getClass().getName(), "No record found for row: " + _rowIndex);
			cursor.close();
			cursor = null;
		}
		return cursor;
	}
	
	/** Get the number of preset records in the database */
	public int getNumPresets()
	{
		int numPresets = 0;
		Cursor cursor = getAllPresetsCursor();
		if (cursor != null)
		{
			numPresets = cursor.getCount();
			cursor.close();
		}
		
		return numPresets;
	}
	
	/** Get the specific preset record, based on row ID */
	public CtUserEqPresetItem getPreset(int rowID)
	{
		CtUserEqPresetItem presetItem = null;
		Cursor cursor = getPresetCursor(rowID);
		
		if (cursor != null)
		{
			presetItem = getItemFromCursor(cursor);
			cursor.close();
		}
		
		return presetItem;
	}
	
	/** Get all preset records in the database */
	public ArrayList<CtUserEqPresetItem> getAllPresets()
	{
		Cursor cursor = getAllPresetsCursor(); 
		// An empty table gives an empty list, never null.
		int numItems = cursor.getCount();
		ArrayList<CtUserEqPresetItem> mySet = new ArrayList<CtUserEqPresetItem>();
		 
		// If zero results are found, return empty object
		if (numItems != 0 && cursor.moveToFirst())
		{
			do
			{
				CtUserEqPresetItem presetItem = getItemFromCursor(cursor);
				mySet.add(presetItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return  mySet;
	}
	
	/** Get all preset records, of specified device ID, in the database */
	public ArrayList<CtUserEqPresetItem> getDevicePresets(String deviceID)
	{
		Cursor cursor = getDevicePresetsCursor(deviceID); 
		int numItems = cursor.getCount();
		ArrayList<CtUserEqPresetItem> mySet = new ArrayList<CtUserEqPresetItem>();
		 
		// If zero results are found, return empty object
		if (numItems != 0 && cursor.moveToFirst())
		{
			do
			{
				CtUserEqPresetItem presetItem = getItemFromCursor(cursor);
				mySet.add(presetItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return  mySet;
	}
	
	/** Get all preset records, of specified device ID, and matching EQ bands, in the database */
	public ArrayList<CtUserEqPresetItem> getDevicePresetsByEqBands(String deviceID, int preamp, int band0, int band1, int band2, int band3,
																										int band4, int band5, int band6, int band7, int band8, int band9)
	{
		Cursor cursor = getDevicePresetsByEqBandsCursor(deviceID, preamp, band0, band1, band2, band3, 
																   band4, band5, band6, band7, band8, band9); 
		int numItems = cursor.getCount();
		ArrayList<CtUserEqPresetItem> mySet = new ArrayList<CtUserEqPresetItem>();
		 
		// If zero results are found, return empty object
		if (numItems != 0 && cursor.moveToFirst())
		{
			do
			{
				CtUserEqPresetItem presetItem = getItemFromCursor(cursor);
				mySet.add(presetItem);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return  mySet;
	}
	
	/** This method creates Custom EQ entity from a cursor position of database record  */
	private CtUserEqPresetItem getItemFromCursor(Cursor cr)
	{
		// Each column is looked up by name. Every name used here must appear in the projection of
		// the query that built the cursor.
		int presetID 		= cr.getInt(cr.getColumnIndex(KEY_ID));
		String deviceID 	= cr.getString(cr.getColumnIndex(KEY_DEVICEID));
		String presetName 	= cr.getString(cr.getColumnIndex(KEY_NAME));
		int preamp 			= cr.getInt(cr.getColumnIndex(KEY_PREAMP));
		
		int band0 	= cr.getInt(cr.getColumnIndex(KEY_BAND0));
		int band1 	= cr.getInt(cr.getColumnIndex(KEY_BAND1));
		int band2 	= cr.getInt(cr.getColumnIndex(KEY_BAND2));
		int band3 	= cr.getInt(cr.getColumnIndex(KEY_BAND3));
		int band4 	= cr.getInt(cr.getColumnIndex(KEY_BAND4));
		int band5 	= cr.getInt(cr.getColumnIndex(KEY_BAND5));
		int band6 	= cr.getInt(cr.getColumnIndex(KEY_BAND6));
		int band7 	= cr.getInt(cr.getColumnIndex(KEY_BAND7));
		int band8 	= cr.getInt(cr.getColumnIndex(KEY_BAND8));
		int band9 	= cr.getInt(cr.getColumnIndex(KEY_BAND9));
		
		CtUserEqPresetItem presetItem = new CtUserEqPresetItem(presetID, deviceID, presetName, preamp,
																			band0, band1, band2,
																			band3, band4, band5, 
																			band6, band7, band8, band9);
		return presetItem;
	}
	
	// Helper class for database create/upgrades
	private static class CtUserEqPresetsDBOpenHelper extends SQLiteOpenHelper 
	{ 
		public CtUserEqPresetsDBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
		{ 
			super(context, name, factory, version); 
		} 
		
		// SQL Statement to create a custom eq preset DB.
		private static final String DATABASE_CREATE = 
			"CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ID 	+ " INTEGER PRIMARY KEY, " + 
														KEY_DEVICEID + " TEXT NOT NULL, " + 
														KEY_NAME 	+ " TEXT NOT NULL, " +
														KEY_PREAMP 	+ " INTEGER, " +
														KEY_BAND0 	+ " INTEGER, " +
														KEY_BAND1 	+ " INTEGER, " +
														KEY_BAND2 	+ " INTEGER, " +
														KEY_BAND3 	+ " INTEGER, " +
														KEY_BAND4 	+ " INTEGER, " +
														KEY_BAND5 	+ " INTEGER, " +
														KEY_BAND6 	+ " INTEGER, " +
														KEY_BAND7 	+ " INTEGER, " +
														KEY_BAND8 	+ " INTEGER, " +
														KEY_BAND9 	+ " INTEGER );";
		
		// Called when no database exists in disk and the helper class needs to create a new one.
		@Override 
		public void onCreate(SQLiteDatabase _db) 
		{ 
			// Create new table from this opened db
			_db.execSQL(DATABASE_CREATE); 
		} 
		
		// Called when there is a database version mismatch meaning that the version of the database on disk needs to be upgraded to the 
		// current version.
		@Override 
		public void onUpgrade(SQLiteDatabase _db, int _oldVersion, int _newVersion) 
		{ 
			// Log the version upgrade.
			CtUtilityLogger.w(this.getClass().getName(), "Upgrading from version " +_oldVersion + " to " +_newVersion + ", which will destroy all old data"); 
			
			// Drop the old table and create a new one.
			_db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			// Every upgrade recreates an empty table. Existing presets are not migrated.
			onCreate(_db);
		}
	}
}
