/*
 * Formats bytes as upper-case two-digit hex, space-separated for arrays.
 */
package com.fennolor.lib.utility;

public class CtUtilityString {

	public static String hexConvert(byte value) {
		// Masking gives the unsigned value, so -1 prints FF.
		return String.format("%02X", value & 0xFF);
	}

	public static String hexConvert(byte[] data) {
		return data == null ? "null" : hexConvert(data, data.length);
	}

	public static String hexConvert(byte[] data, int len) {
		StringBuilder sb = new StringBuilder();
		// len is clamped to the array, so {0x0A, -1} with len 5 gives "0A FF".
		for (int i = 0; i < len && i < data.length; i++) {
			if (i > 0)
				sb.append(' ');
			sb.append(hexConvert(data[i]));
		}
		return sb.toString();
	}
}
