/*
 * Wraps the preset database adapter so each public call opens the database, runs one adapter
 * operation and closes it again, logging any SQLite exception and returning a default value
 * instead. The adapter counts opens and closes the database only when that count returns to zero,
 * so each open here is paired with a close. Callers get preset items and lists, never cursors.
 */
package com.fennolor.lib.usereqpresetsMgr;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;

import com.fennolor.lib.utility.CtUtilityLogger;

import java.util.ArrayList;

public class CtUserEqPresetsManager 
{
	private CtUserEqPresetsDBAdapter m_dBAdapter = null;
	Context m_context = null;
	
	public CtUserEqPresetsManager(Context context)
	{
		// Keeps the application context rather than the caller's, so the adapter and its open
		// helper hold a context that lives as long as the application.
		m_context = context.getApplicationContext();
		m_dBAdapter = new CtUserEqPresetsDBAdapter(m_context);
	}
	
	public int addPreset(CtUserEqPresetItem presetItem)
	{
		// Stays 0 if open or insert throws; SQLiteDatabase.insert itself yields -1 when the row
		// cannot be inserted, so 0 means an exception and -1 a failed insert.
		int rowID = 0;
		
		try 
		{
			m_dBAdapter.open();
			rowID = m_dBAdapter.insertPreset(presetItem);
			m_dBAdapter.close();
		} 
		catch (SQLiteException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		return rowID;
	}
	
	public CtUserEqPresetItem getPreset(int rowIndex)
	{		
		CtUserEqPresetItem presetItem = null;
		try {
			m_dBAdapter.open();
			presetItem = m_dBAdapter.getPreset(rowIndex);
			m_dBAdapter.close();
		} catch (SQLiteException e) {
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}		
		return presetItem;
	}
	
	public ArrayList<CtUserEqPresetItem> getAllPresets()
	{
		// Left null when an exception is thrown, whereas an empty table gives an empty list. Rows
		// come newest first, sorted by descending preset id.
		ArrayList<CtUserEqPresetItem> mySet = null;
		try {
			m_dBAdapter.open();
			ArrayList<CtUserEqPresetItem> presets = m_dBAdapter.getAllPresets();
			m_dBAdapter.close();
			mySet = presets;
		} catch (SQLiteException e) {
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}	
		return mySet;
	}
	
	public ArrayList<CtUserEqPresetItem> getDevicePresets(String deviceID)
	{
		ArrayList<CtUserEqPresetItem> mySet = null;
		try {
			m_dBAdapter.open();
			// No sort order is requested here, unlike getAllPresets, so presets come in whatever
			// order SQLite returns.
			ArrayList<CtUserEqPresetItem> presets = m_dBAdapter.getDevicePresets(deviceID);
			m_dBAdapter.close();
			mySet = presets;
		} catch (SQLiteException e) {
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}	
		return mySet;
	}
	
	public ArrayList<CtUserEqPresetItem> getDevicePresetsByEqBands(	String deviceID, int preamp, int band0, int band1, int band2, int band3,
																																	int band4, int band5, int band6, int band7, int band8, int band9)
	{
		ArrayList<CtUserEqPresetItem> mySet = null;
		try {
			m_dBAdapter.open();
			// Matches only presets whose preamp and all ten bands equal the given values exactly;
			// a preset differing in band9 alone is left out.
			ArrayList<CtUserEqPresetItem> presets = m_dBAdapter.getDevicePresetsByEqBands(	deviceID, preamp, 
																							  band0, band1, band2, band3, band4, 
																							  band5, band6, band7, band8, band9);
			m_dBAdapter.close();
			mySet = presets;
		} catch (SQLiteException e) {
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}	
		return mySet;
	}
	
	/** delete the selected preset record */
	public boolean removePreset(int rowIndex)
	{
		// False both when no row has this id and when an exception was logged.
		boolean isRemovedFlag = false;
		try 
		{
			m_dBAdapter.open();
			isRemovedFlag = m_dBAdapter.removePreset(rowIndex);
			m_dBAdapter.close();
		} 
		catch (SQLiteException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		
		return isRemovedFlag;
	}
	
	/** update the selected preset record */
	public boolean updatePreset(int rowIndex, CtUserEqPresetItem presetItem)
	{
		// True only if at least one row with this id was rewritten.
		boolean isUpdatedFlag = false;
		try 
		{
			m_dBAdapter.open();
			isUpdatedFlag = m_dBAdapter.updatePreset(rowIndex, presetItem);
			m_dBAdapter.close();
		} 
		catch (SQLiteException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		return isUpdatedFlag;
	}
	
	/** get the number of preset records */
	public int getNumPresets()
	{
		int numPresets = 0;
		try 
		{
			m_dBAdapter.open();
			// The count comes from querying every row and reading the cursor size; it stays 0 for
			// an empty table or an exception.
			numPresets = m_dBAdapter.getNumPresets();
			m_dBAdapter.close();
		} 
		catch (SQLiteException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		catch (SQLException e)
		{
			CtUtilityLogger.e(this.getClass().getName(), e.getMessage());
		}
		
		return numPresets;
	}
}
