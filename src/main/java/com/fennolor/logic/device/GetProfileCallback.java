/*
 * Decodes a raw profile type byte and stores it with a byte index: 0 maps to Playback and 1 to
 * Recording.
 */
package com.fennolor.logic.device;

public class GetProfileCallback
{
	public static enum Type
	{
		Recording,
		Playback
	}
	
	private Type mType;
	private byte mIndex;
	
	public GetProfileCallback (byte type, byte index)
	{
		// Any other type byte matches no case, leaving type() null.
		switch (type)
		{
		case 0: mType = Type.Playback; break;
		case 1: mType = Type.Recording; break;
		}
		mIndex = index;
	}
	
	public Type type ()
	{
		return mType;
	}
	
	public int index ()
	{
		return mIndex;
	}
}
