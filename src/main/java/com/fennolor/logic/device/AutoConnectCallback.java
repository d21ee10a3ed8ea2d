/*
 * Holds a single enable flag, fixed at construction and read back through enable().
 */
package com.fennolor.logic.device;

public class AutoConnectCallback
{
	private final boolean mEnable;
	
	public AutoConnectCallback (boolean enable)
	{
		mEnable = enable;
	}
	
	public boolean enable ()
	{
		return mEnable;
	}
}
