/*
 * Decodes a raw profile type byte: 0 maps to Playback, 1 to Recording, and any other value leaves
 * type() null.
 */
package com.fennolor.logic.device;

public class ProfileReadyCallback
{
	public static enum Type
	{
		Recording,
		Playback
	}
	
	private Type mType;
	
	public ProfileReadyCallback (byte type)
	{
		switch (type)
		{
		case 0: mType = Type.Playback; break;
		case 1: mType = Type.Recording; break;
		}
	}
	
	public Type type ()
	{
		return mType;
	}
}
