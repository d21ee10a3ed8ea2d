/*
 * Holds one long status value, set at construction and returned by status().
 */
package com.fennolor.logic.device;

public class GetFeatureControlStatusCallback
{
	private long mStatus;
	
	public GetFeatureControlStatusCallback (long status)
	{
		mStatus = status;
	}
	
	public long status ()
	{
		return mStatus;
	}
}
