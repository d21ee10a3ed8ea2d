/*
 * Holds one mic EQ preset number, set at construction and returned by preset().
 */
package com.fennolor.logic.device;

public class MicEQPresetCallback
{
	private int mPreset;
	
	public MicEQPresetCallback (int preset)
	{
		mPreset = preset;
	}
	
	public int preset ()
	{
		return mPreset;
	}
}
