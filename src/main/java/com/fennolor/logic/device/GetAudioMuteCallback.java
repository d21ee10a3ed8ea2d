/*
 * Pairs a byte index with a boolean state, both set at construction and read through index() and
 * state().
 */
package com.fennolor.logic.device;

public class GetAudioMuteCallback
{
	byte mIndex;
	boolean mState;
	
	public GetAudioMuteCallback (byte index, boolean state)
	{
		mIndex = index;
		mState = state;
	}
	
	public byte index()
	{
		return mIndex;
	}
	
	public boolean state() 
	{
		return mState;
	}
}
