/*
 * Subtracts each byte from 0xFF, wrapping modulo 256; {1, 2} gives 0xFC.
 */
package com.fennolor.lib.utility;

public class CtUtilityChecksum {

	public static byte simpleChecksum(byte [] bArray)
	{
		byte tempResult = (byte)0xFF;
		
		for (byte iter : bArray)
		{
		    tempResult -= iter;
		}
		
		return tempResult;
	}
}
