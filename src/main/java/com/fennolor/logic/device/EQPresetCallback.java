/*
 * Holds one EQ preset number, set at construction and returned by preset().
 */
package com.fennolor.logic.device;

public class EQPresetCallback
{
	private int mPreset;
	
	public EQPresetCallback (int preset)
	{
		mPreset = preset;
	}
	
	public int preset ()
	{
		return mPreset;
	}
}
