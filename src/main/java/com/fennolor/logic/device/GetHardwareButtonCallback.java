/*
 * Holds one long state value, set at construction and returned by state().
 */
package com.fennolor.logic.device;

public class GetHardwareButtonCallback
{
	long mState;
	
	public GetHardwareButtonCallback (long state)
	{
		mState = state;
	}
	
	public long state()
	{
		return mState;
	}
}
