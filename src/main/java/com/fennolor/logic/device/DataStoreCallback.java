/*
 * Carries a data index together with either a UUID or an int; the UUID form stores -1 as its int
 * and the int form stores null as its UUID.
 */
package com.fennolor.logic.device;

import java.util.UUID;

public class DataStoreCallback
{
	private final int mDataIndex;
	private final UUID mUUIDData;
	private final int mIntData;
	
	public DataStoreCallback (int index, UUID data)
	{
		mDataIndex = index;
		mUUIDData = data;
		mIntData = -1;
	}
	
	public DataStoreCallback (int index, int data)
	{
		mDataIndex = index;
		mUUIDData = null;
		mIntData = data;
	}
	
	public int dataIndex ()
	{
		return mDataIndex;
	}
	
	public UUID uuidData ()
	{
		return mUUIDData;
	}
	
	public int intData ()
	{
		return mIntData;
	}
}
