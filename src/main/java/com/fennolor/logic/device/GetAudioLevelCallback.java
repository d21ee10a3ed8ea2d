/*
 * Pairs a byte index with a short level value, both set at construction and read through index()
 * and level().
 */
package com.fennolor.logic.device;

public class GetAudioLevelCallback
{
		byte mIndex;
		short mLevel;
		
		public GetAudioLevelCallback (byte index, short level)
		{
			mIndex = index;
			mLevel = level;
		}
		
		public byte index()
		{
			return mIndex;
		}
		
		public short level() 
		{
			return mLevel;
		}
}
